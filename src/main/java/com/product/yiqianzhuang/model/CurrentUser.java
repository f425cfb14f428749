/*
 * Keeps user profile data in two forms: one shared instance from getInstance, which registration
 * and verification steps fill through setters, and new instances that fromJson builds from the
 * server's personal-info reply. The two are separate objects, so values read by fromJson reach the
 * shared instance only if a caller copies them over. Fields without a setter, such as phone, city
 * and the status numbers, are filled only by fromJson and stay null or 0 on the shared instance.
 */
package com.product.yiqianzhuang.model;

/**
 * 注册和认证过程中填写的用户资料
 */
public class CurrentUser {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one object.
     */
    private static CurrentUser instance = new CurrentUser();

    /**
     * Stays 0 on the shared instance until set; fromJson instead defaults it to 1 when the reply
     * has neither sex nor gender.
     */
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

    // 个人信息界面读到的资料（query-personal-info2）

    private String phone;
    private String email;
    private String qq;
    private String city;
    private String agency;
    private String idcardNumber;
    private String idcardPhotoUrl;
    private String workImg;
    private String signature;
    private String headpicUrl;
    private int agencyType;
    private int auditStatus;
    private int authorizedStatus;
    private int bankBindStatus;
    private int isPartner;
    private int coproductNumber;

    /**
     * 由服务器返回的个人信息生成。姓名、性别在注册时存为name、gender，认证后为realName、sex；
     * 自我介绍是myself字段。银行卡绑定状态0为已绑定，没有时算未绑定。
     */
    public static CurrentUser fromJson(org.json.JSONObject json) {
        // Builds a new object rather than filling the shared instance, so reading a reply leaves
        // getInstance's data unchanged.
        CurrentUser user = new CurrentUser();
        // The nested optString sets the order: realName if present, else name, else an empty
        // string; for example {"name":"张三"} gives 张三.
        user.realName = json.optString("realName", json.optString("name", ""));
        // Same fallback order for the number: sex, then gender, then 1 when both are missing or
        // not numeric.
        user.sex = json.optInt("sex", json.optInt("gender", 1));
        user.phone = json.optString("mobile", "");
        user.email = json.optString("email", "");
        user.qq = json.optString("qq", "");
        user.city = json.optString("cityName", "");
        user.agency = json.optString("agency", "");
        user.idcardNumber = json.optString("idcardNumber", "");
        user.idcardPhotoUrl = json.optString("idcardPhotoUrl", "");
        user.workImg = json.optString("workImg", "");
        // The server's myself field is stored here as signature, so getSignature returns the
        // self-introduction.
        user.signature = json.optString("myself", "");
        user.headpicUrl = json.optString("headpicUrl", "");
        user.agencyType = json.optInt("agencyType", 0);
        user.auditStatus = json.optInt("auditStatus", 0);
        user.authorizedStatus = json.optInt("authorizedStatus", 0);
        // The default is 1 because 0 means bound; a reply without the field therefore counts as
        // not bound.
        user.bankBindStatus = json.optInt("bankBindStatus", 1);
        user.isPartner = json.optInt("isPartner", 0);
        user.coproductNumber = json.optInt("coproductNumber", 0);
        return user;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getCity() {
        return city;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getIdcardNumber() {
        return idcardNumber;
    }

    public void setIdcardNumber(String idcardNumber) {
        this.idcardNumber = idcardNumber;
    }

    public void setIdcardPhotoUrl(String idcardPhotoUrl) {
        this.idcardPhotoUrl = idcardPhotoUrl;
    }

    public void setWorkImg(String workImg) {
        this.workImg = workImg;
    }

    public String getSignature() {
        return signature;
    }

    public String getHeadpicUrl() {
        return headpicUrl;
    }

    public int getAgencyType() {
        return agencyType;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public int getAuthorizedStatus() {
        return authorizedStatus;
    }

    public void setAuthorizedStatus(int authorizedStatus) {
        this.authorizedStatus = authorizedStatus;
    }

    public int getBankBindStatus() {
        return bankBindStatus;
    }

    public int getIsPartner() {
        return isPartner;
    }

    public int getCoproductNumber() {
        return coproductNumber;
    }

    /**
     * On the shared instance this is written by UserSession.setUser and reset to null by
     * UserSession.clear.
     */
    private String companyName;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
