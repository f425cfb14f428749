/*
 * Fixed option tables for customer forms, where an option's position is the value exchanged with
 * the server, plus five qualification lists set by callers. For example, choosing 已签约 at position
 * 4 of groupOptions gives group 5, and 无 at position 1 of ownHousingList gives 2.
 */
package com.product.yiqianzhuang.activity.customermanager.model;

import java.util.ArrayList;

/**
 * 客户信息的选项表。选项的下标就是提交给服务器、从服务器读回的值（分组从1开始，即下标加1），
 * 与客户详情页显示用的名称表次序相同。
 */
public class CustomerLists {

    /** 单位性质 */
    private final String[] unitNatureOptions = new String[] {"个体", "私企", "民企", "合资", "外资", "国企", "事业单位", "政府机关", "其他"};
    /** 行业类型 */
    private final String[] industryTypeOptions = new String[] {"医院", "公共事业", "专业服务机构", "零售、商贸、企业", "服务业", "金融业",
            "传统制造业", "建筑业", "高新技术制造业", "传媒、文化体育", "教育、科研、设计机构", "军事机关", "政府机关"};
    /** 婚姻状况 */
    private final String[] maritalStatusOptions = new String[] {"未婚", "已婚", "离异", "分居", "丧偶", "再婚", "其他"};
    /** 客户分组 */
    private final String[] groupOptions = new String[] {"意向客户", "交单未录单", "录单未批款", "签约失败", "已签约"};
    /** 房产、车产：下标0为有(1)，1为无(2) */
    private final String[] ownHousingList = new String[] {"有", "无"};
    private final String[] ownCarList = new String[] {"有", "无"};

    /**
     * These lists have setters only and stay null until set.
     */
    private ArrayList personalAssets;
    private ArrayList personalDebts;
    private ArrayList personalOthers;
    private ArrayList companyAssets;
    private ArrayList companyDebts;

    /**
     * The getters return the arrays themselves. A caller that writes into one changes that table
     * for every later reader of this instance.
     */
    public String[] getUnitNatureOptions() {
        return unitNatureOptions;
    }

    public String[] getIndustryTypeOptions() {
        return industryTypeOptions;
    }

    public String[] getMaritalStatusOptions() {
        return maritalStatusOptions;
    }

    public String[] getGroupOptions() {
        return groupOptions;
    }

    public String[] getOwnHousingList() {
        return ownHousingList;
    }

    public String[] getOwnCarList() {
        return ownCarList;
    }

    public void setPersonalAssets(ArrayList personalAssets) {
        this.personalAssets = personalAssets;
    }

    public void setPersonalDebts(ArrayList personalDebts) {
        this.personalDebts = personalDebts;
    }

    public void setPersonalOthers(ArrayList personalOthers) {
        this.personalOthers = personalOthers;
    }

    public void setCompanyAssets(ArrayList companyAssets) {
        this.companyAssets = companyAssets;
    }

    public void setCompanyDebts(ArrayList companyDebts) {
        this.companyDebts = companyDebts;
    }

    /** 职业（申请人资质） */
    private final String[] occupationList = new String[] {"上班族", "个体户", "企业主", "自由职业", "其他"};
    /** 客户类型：下标0为个人(1)，1为企业(2) */
    private final String[] typeList = new String[] {"个人", "企业"};

    public String[] getOccupationList() {
        return occupationList;
    }

    public String[] getTypeList() {
        return typeList;
    }
}
