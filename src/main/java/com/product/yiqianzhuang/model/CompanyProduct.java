package com.product.yiqianzhuang.model;

import java.io.Serializable;

/**
 * 机构的产品：打开机构详情时交给详情页，给出机构和城市
 */
public class CompanyProduct implements Serializable {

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
