/*
 * Serializable contact record of name, relation and mobile, each starting as an empty string, so a
 * getter returns null only after a setter was given null.
 */
package com.product.yiqianzhuang.model;

import java.io.Serializable;

/**
 * 客户的联系人：姓名、与客户的关系和电话
 */
public class Contact implements Serializable {

    private String name = "";
    private String relation = "";
    private String mobile = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
