/*
 * An immutable value filled from one server row, and Serializable so it can be put into an Intent
 * extra.
 */
package com.product.yiqianzhuang.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 客户的一个待提交产品及其放款机构（id为机构的id）
 */
public class LenderInfo2 implements Serializable {

    private final int id;
    private final String name;
    private final String productName;
    private final String createTime;

    /** row为服务器给的一行：lenderId、lenderName、productName、createTime */
    public LenderInfo2(JSONObject row) {
        // optInt gives 0 when lenderId is missing or not a number, and the text fields become
        // empty strings when missing.
        id = row.optInt("lenderId");
        name = row.optString("lenderName");
        productName = row.optString("productName");
        createTime = row.optString("createTime");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProductName() {
        return productName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
