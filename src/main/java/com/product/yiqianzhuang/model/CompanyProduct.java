/*
 * Serializable pair of a company number and a city number, filled and read through plain
 * accessors; both stay 0 until set.
 */
package com.product.yiqianzhuang.model;

import java.io.Serializable;

/**
 * 机构（公司）在某城市的产品：打开机构详情时用的公司编号和城市编号
 */
public class CompanyProduct implements Serializable {

    private static final long serialVersionUID = 1L;

    private int companyId;
    private int cityId;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
}
