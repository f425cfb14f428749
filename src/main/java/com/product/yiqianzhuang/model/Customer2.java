package com.product.yiqianzhuang.model;

import java.io.Serializable;

/**
 * 交单的客户和所申请的产品：申请的机构、产品，以及该机构可选的产品（名称、产品id、期限，下标一一对应）
 */
public class Customer2 implements Serializable {

    private int companyId;
    private String companyName;
    private int cityId;
    private int lenderId;
    private String lenderName;
    private int clientType;
    private String[] productNames;
    private int[] productTypes;
    private int[] productCounts;

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setLenderId(int lenderId) {
        this.lenderId = lenderId;
    }

    public void setLenderName(String lenderName) {
        this.lenderName = lenderName;
    }

    /** 0个人/企业，1个人，2企业 */
    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    /** 可选产品的名称 */
    public String[] getProductNames() {
        return productNames;
    }

    public void setProductNames(String[] productNames) {
        this.productNames = productNames;
    }

    /** 可选产品的id（lenderId） */
    public int[] getProductTypes() {
        return productTypes;
    }

    public void setProductTypes(int[] productTypes) {
        this.productTypes = productTypes;
    }

    /** 可选产品的最长期限（月） */
    public int[] getProductCounts() {
        return productCounts;
    }

    public void setProductCounts(int[] productCounts) {
        this.productCounts = productCounts;
    }
}
