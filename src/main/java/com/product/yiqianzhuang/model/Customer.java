/*
 * Serializable carrier for a customer together with one of its orders, filled through setters and
 * passed between the order list and the customer materials screens. It holds identity data (id,
 * name, id card, phone, type), the material review state, order data (order id, product, amount,
 * status, stage, creation time) and the order's company, logo and lender id. Every field starts at
 * null or 0 until a setter runs.
 */
package com.product.yiqianzhuang.model;

import java.io.Serializable;

/**
 * 客户（客户的订单列表、客户材料页之间传递），订单列表中的一行也是一个Customer：订单的客户和订单信息
 */
public class Customer implements Serializable {

    /**
     * id is the customer's number and orderId below is the order's; each is set on its own and
     * nothing keeps them related.
     */
    private long id;
    private String name;
    private String idCard;
    /** 客户材料的状态：2已提交，3退回补充 */
    private int fileStatus;
    /** 材料退回补充的理由 */
    private String replenishReason;
    private int materialStatus;
    private String materialRemark;
    private long orderId;
    private String productName;
    /** 贷款金额（万元） */
    private String amount;
    /** 订单状态 */
    private int status;
    private String createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public String getReplenishReason() {
        return replenishReason;
    }

    public void setMaterialStatus(int materialStatus) {
        this.materialStatus = materialStatus;
    }

    public void setMaterialRemark(String materialRemark) {
        this.materialRemark = materialRemark;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Kept as text in units of ten thousand yuan, so "5" means 50,000 yuan; nothing here parses or
     * checks the number.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /** 手机号 */
    private String tel;
    /** 客户类型：1个人，2企业 */
    private int type;
    /** 订单进行到的阶段（订单状态） */
    private int stage;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * Returns 0 when never set, which is neither 1 (personal) nor 2 (enterprise).
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * status and stage are separate fields with separate setters; this class does not keep them in
     * step.
     */
    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    /** 订单的机构、机构图标和产品（lender） */
    private String companyName;
    private String logo;
    /**
     * An int, while the customer id and order id above are long.
     */
    private int lenderId;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getLenderId() {
        return lenderId;
    }

    public void setLenderId(int lenderId) {
        this.lenderId = lenderId;
    }
}
