package com.product.yiqianzhuang.model;

/**
 * 注册和认证过程中填写的用户资料
 */
public class CurrentUser {

    private static CurrentUser instance = new CurrentUser();

    private int sex;
    private String cityId;
    private String cityName;
    private String photoPath;
    private String realName;
    private String agencyName;
    private String district;

    public static CurrentUser getInstance() {
        return instance;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getRealName() {
        return realName;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public String getDistrict() {
        return district;
    }

    private String companyName;

    public String getCompanyName() {
        return companyName;
    }
}
