/*
 * Parses one customer's detail JSON once, in the constructor, into final fields. Each field is
 * served under two getter names, so screens using either naming read the same value. Nothing can
 * change after construction, and no getter returns null, because missing keys default to empty
 * strings or 0.
 */
package com.product.yiqianzhuang.activity.customermanager.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 客户详情（/do/customer/manager/customer-select-id-2 的datas）。详情页和编辑页用不同的名字读同一些字段：
 * phone/mobile、id/idCard、type/clientType、status/groupId、wishLoan/exceptAmount、companyType/unitNature、
 * monthlyPay/wage、industry/industryType、businessLicense/regLicenseAge、monthlyRevenue/monthSalary。
 */
public class CustomerDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String mobile;
    private final String idCard;
    /** 1 个人，2 企业 */
    private final int clientType;
    /** 分组，从1开始，0为未分组 */
    private final int groupId;
    /** 婚姻状况，选项表的下标 */
    private final int maritalStatus;
    private final double exceptAmount;
    /** 1 有，2 无 */
    private final int ownHousing;
    private final int ownCar;
    /** 单位性质，选项表的下标 */
    private final int unitNature;
    private final double wage;
    /** 行业类型，选项表的下标 */
    private final int industryType;
    /** 营业执照注册年限 */
    private final int regLicenseAge;
    private final double monthSalary;
    /** 备注 */
    private final String info;

    /**
     * Each read uses opt with a default, so a missing key, or one that cannot be read as the
     * expected type, yields "" or 0 instead of throwing. For example, an absent groupId reads as
     * 0, which means ungrouped.
     */
    public CustomerDetail(JSONObject json) {
        name = json.optString("name", "");
        mobile = json.optString("mobile", "");
        idCard = json.optString("idCard", "");
        clientType = json.optInt("clientType");
        groupId = json.optInt("groupId");
        maritalStatus = json.optInt("maritalStatus");
        exceptAmount = json.optDouble("exceptAmount", 0);
        ownHousing = json.optInt("ownHousing");
        ownCar = json.optInt("ownCar");
        unitNature = json.optInt("unitNature");
        wage = json.optDouble("wage", 0);
        industryType = json.optInt("industryType");
        regLicenseAge = json.optInt("regLicenseAge");
        monthSalary = json.optDouble("monthSalary", 0);
        // The server's remark key is stored under the name info and returned by getInfo.
        info = json.optString("remark", "");
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return mobile;
    }

    public String getIdCard() {
        return idCard;
    }

    /** 身份证号 */
    public String getId() {
        return idCard;
    }

    public int getClientType() {
        return clientType;
    }

    public int getType() {
        return clientType;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Returns the group id, not a separate status value, so a status of 0 means no group.
     */
    public int getStatus() {
        return groupId;
    }

    public int getMaritalStatus() {
        return maritalStatus;
    }

    public double getExceptAmount() {
        return exceptAmount;
    }

    /**
     * Same double as getExceptAmount; an amount missing from the JSON reads as 0.0.
     */
    public double getWishLoan() {
        return exceptAmount;
    }

    public int getOwnHousing() {
        return ownHousing;
    }

    public int getOwnCar() {
        return ownCar;
    }

    public int getUnitNature() {
        return unitNature;
    }

    public int getCompanyType() {
        return unitNature;
    }

    public double getWage() {
        return wage;
    }

    public double getMonthlyPay() {
        return wage;
    }

    public int getIndustryType() {
        return industryType;
    }

    public int getIndustry() {
        return industryType;
    }

    public int getRegLicenseAge() {
        return regLicenseAge;
    }

    public int getBusinessLicense() {
        return regLicenseAge;
    }

    public double getMonthSalary() {
        return monthSalary;
    }

    public double getMonthlyRevenue() {
        return monthSalary;
    }

    public String getInfo() {
        return info;
    }
}
