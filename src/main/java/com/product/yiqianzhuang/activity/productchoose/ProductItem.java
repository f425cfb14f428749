/*
 * Serializable value for one loan product: its institution, its lender number and a ready-made
 * display label, which toString returns so that widgets printing the object show the label.
 */
package com.product.yiqianzhuang.activity.productchoose;

import java.io.Serializable;

/**
 * 一个贷款产品：所属机构和放款方（lenderId），产品名称、返点说明，列表里显示其说明
 */
public class ProductItem implements Serializable {

    /**
     * A fixed version id keeps serialized items readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int companyId;
    private int lenderId;
    /**
     * The "" defaults keep these getters from returning null when the label-only constructor is
     * used.
     */
    private String productName = "";
    private String rebate = "";
    private String label = "";

    public ProductItem() {
    }

    public ProductItem(int companyId, int lenderId, String label) {
        this.companyId = companyId;
        this.lenderId = lenderId;
        this.label = label;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getLenderId() {
        return lenderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRebate() {
        return rebate;
    }

    /** 列表里显示的说明：产品名称、费率、额度、期限 */
    @Override
    public String toString() {
        return label;
    }
}
