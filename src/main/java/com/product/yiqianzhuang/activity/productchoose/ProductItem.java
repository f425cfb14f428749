package com.product.yiqianzhuang.activity.productchoose;

import java.io.Serializable;

/**
 * 一个贷款产品：所属放款方的id、产品名称和返点说明
 */
public class ProductItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int lenderId;
    private String productName = "";
    private String rebate = "";

    public int getLenderId() {
        return lenderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRebate() {
        return rebate;
    }
}
