/*
 * Serializable type with no fields of its own, so an instance carries no customer data.
 */
package com.product.yiqianzhuang.activity.customermanager.model;

import java.io.Serializable;

/**
 * 从客户信息页进入机构列表时带来的客户（intent的"customer"）
 */
public class CustomerItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
