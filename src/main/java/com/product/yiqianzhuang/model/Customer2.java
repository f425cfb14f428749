/*
 * Serializable record for a customer applying for a product: the customer's details, the chosen
 * city, company and lender, and three arrays describing the products to choose from. Only company,
 * city, lender, client type and the arrays have setters; id, name, id card, phone, address,
 * customer type, qualification id and institution name have no setter or constructor here, so on a
 * new instance they read null or 0.
 */
package com.product.yiqianzhuang.model;

import java.io.Serializable;

/**
 * 申请产品的客户：查号结果或客户资料带来的客户信息、所选机构和产品，以及可选的产品列表
 * （名称、编号、期限，由产品列表请求填入，供选择产品页显示）。
 */
public class Customer2 implements Serializable {

    /**
     * A fixed version number, so serialized copies passed between screens match this class as long
     * as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 查号时为所选产品（机构）的编号 */
    private int id;
    private String name;
    private String idCard;
    private String tel;
    private String address;
    /** 1 个人，2 企业，0 未知 */
    private int customerType;
    /** 查号记录（资质）的编号 */
    private int qualId;
    private int cityId;
    private int companyId;
    private String companyName;
    /** 查号时申请的机构名称 */
    private String institutionName;
    private int lenderId;
    private String lenderName;
    /** 产品面向的客户：0 个人/企业，1 个人，2 企业 */
    private int clientType;
    /**
     * Index i of productNames, productTypes and productCounts describes one product; the setters
     * store the caller's arrays without copying and do not compare their lengths, so later changes
     * by the caller show through the getters.
     */
    private String[] productNames;
    private int[] productTypes;
    private int[] productCounts;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public int getCustomerType() {
        return customerType;
    }

    public int getQualId() {
        return qualId;
    }

    public int getCityId() {
        return cityId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public int getLenderId() {
        return lenderId;
    }

    public String getLenderName() {
        return lenderName;
    }

    /**
     * clientType describes whom the product serves, while customerType describes the customer; 0
     * means either kind here but unknown there.
     */
    public int getClientType() {
        return clientType;
    }

    /** 可选产品的名称 */
    public void setProductNames(String[] productNames) {
        this.productNames = productNames;
    }

    /** 可选产品的编号 */
    public void setProductTypes(int[] productTypes) {
        this.productTypes = productTypes;
    }

    /** 可选产品的期限（月） */
    public void setProductCounts(int[] productCounts) {
        this.productCounts = productCounts;
    }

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

    public String[] getProductNames() {
        return productNames;
    }

    public int[] getProductTypes() {
        return productTypes;
    }

    public int[] getProductCounts() {
        return productCounts;
    }
}
