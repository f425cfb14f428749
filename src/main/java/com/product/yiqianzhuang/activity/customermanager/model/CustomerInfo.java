/*
 * Mutable, serializable customer record shared by lists, the local table, contacts and editing.
 * Each pair of alias getters reads one field, so setPhone also changes getMobile; the same holds
 * for type, group, id and identity. The qualification lists start empty and are handed out by
 * reference, so callers fill them in place.
 */
package com.product.yiqianzhuang.activity.customermanager.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 客户：客户列表、本地客户表、通讯录联系人和编辑页共用。
 * 手机号(phone/mobile)、身份证号(identity/idCard)、客户类型(type/clientType)、分组(groupTag/followStatus)、
 * 客户id(customerId/id)各是同一个字段的两种叫法。
 */
public class CustomerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;
    /** 1 个人，2 企业 */
    private int type;
    /** 分组，从1开始：1 意向客户 … 5 已签约 */
    private int groupTag;
    private String customerId;
    private String identity;
    /** 姓名拼音首字母，列表按它排序和分组 */
    private String firstLetter;
    /** 通讯录里的分组字母 */
    private String sectionLetter;
    private int materialCount;
    /**
     * Raw lists meant to hold CustomerField. The getters return these same instances, so items a
     * caller adds stay in this object and travel with it when it is serialized.
     */
    private ArrayList assetItems = new ArrayList();
    private ArrayList debtItems = new ArrayList();
    private ArrayList otherItems = new ArrayList();

    /**
     * The no-arg form leaves every string null and every int 0, including groupTag, which is
     * outside the 1-based group range until it is set.
     */
    public CustomerInfo() {
    }

    /**
     * Sets the six core fields only; the sort letters stay null and materialCount stays 0.
     */
    public CustomerInfo(String name, String phone, int type, int groupTag, String customerId, String identity) {
        this.name = name;
        this.phone = phone;
        this.type = type;
        this.groupTag = groupTag;
        this.customerId = customerId;
        this.identity = identity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return phone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getClientType() {
        return type;
    }

    public int getGroupTag() {
        return groupTag;
    }

    public void setGroupTag(int groupTag) {
        this.groupTag = groupTag;
    }

    public int getFollowStatus() {
        return groupTag;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getId() {
        return customerId;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getIdCard() {
        return identity;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getSectionLetter() {
        return sectionLetter;
    }

    public void setSectionLetter(String sectionLetter) {
        this.sectionLetter = sectionLetter;
    }

    /** 已上传的资料数 */
    public int getMaterialCount() {
        return materialCount;
    }

    /** 资产类资质(CustomerField) */
    public ArrayList getAssetItems() {
        return assetItems;
    }

    /** 负债类资质(CustomerField) */
    public ArrayList getDebtItems() {
        return debtItems;
    }

    /** 其他资质(CustomerField) */
    public ArrayList getOtherItems() {
        return otherItems;
    }
}
