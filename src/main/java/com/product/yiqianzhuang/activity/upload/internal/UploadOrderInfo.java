/*
 * Wraps the order JSON returned for the material page. The groups array is parsed into
 * MaterialGroup objects once in the constructor, while every other getter reads the kept JSON on
 * each call. Missing string keys give "" and missing numbers give 0, following the org.json opt
 * methods.
 */
package com.product.yiqianzhuang.activity.upload.internal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 提交申请材料页的订单：机构和产品、客户身份证号、材料状态和退回理由、贷款金额和各分类的材料类型
 */
public class UploadOrderInfo {

    private final JSONObject json;
    private final ArrayList<MaterialGroup> groups = new ArrayList<MaterialGroup>();

    public UploadOrderInfo(JSONObject json) {
        this.json = json;
        // With no groups array the list stays empty. Otherwise each element becomes one
        // MaterialGroup, in server order.
        JSONArray list = json.optJSONArray("groups");
        for (int i = 0; list != null && i < list.length(); i++) {
            groups.add(new MaterialGroup(list.optJSONObject(i)));
        }
    }

    /** 分类，按页面上的顺序：授权书、身份证明、工作证明、收入证明、住址证明、其他 */
    public ArrayList<MaterialGroup> getGroups() {
        return groups;
    }

    public String getIdentityCard() {
        return json.optString("identityCard");
    }

    public String getCompanyName() {
        return json.optString("companyName");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getLogoUrl() {
        return json.optString("logoUrl");
    }

    public String getShareUrl() {
        return json.optString("shareUrl");
    }

    /** 材料状态：0未提交、1已提交审核、2已提交补充材料、3退回补充 */
    public int getStatus() {
        // A missing status reads as 0, the not-submitted state.
        return json.optInt("status");
    }

    public String getReplenishReason() {
        return json.optString("replenishReason");
    }

    /** 材料清单的说明（HTML） */
    public String getMaterialTips() {
        return json.optString("materialTips");
    }

    /** 贷款金额（万元），没填时为0 */
    public Double getAmount() {
        // A missing or non-numeric amount gives 0.0, boxed as a Double, so callers never get null
        // here.
        return json.optDouble("amount", 0);
    }
}
