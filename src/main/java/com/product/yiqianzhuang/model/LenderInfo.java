/*
 * Built once from a server JSON object; every field except status is final, so only the selection
 * state changes afterwards. The constructor reads each field with a default and composes a
 * one-line summary, converting yuan amounts to units of ten thousand through wan.
 */
package com.product.yiqianzhuang.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 放款方的一个产品（智能推荐、智能匹配的结果）。status为5表示已选中。
 */
public class LenderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int lenderId;
    private final String lenderName;
    private final int companyId;
    private final String productName;
    private final double amountMax;
    private final int approveDays;
    private final String summary;
    /**
     * The only mutable field, so a list can mark a product as selected (5) without rebuilding it.
     */
    private int status;

    public LenderInfo(JSONObject json) {
        lenderId = json.optInt("lenderId");
        lenderName = json.optString("lenderName", "");
        companyId = json.optInt("companyId");
        productName = json.optString("productName", "");
        amountMax = json.optDouble("amountMax", 0);
        approveDays = json.optInt("approveDays");
        status = json.optInt("status");
        // Example: amountMin 50000, amountMax 300000, rateMin "0.8", rateMax "1.5", termMin 3,
        // termMax 36 and approveDays 7 give "额度5-30万  月息0.8%-1.5%  期限3-36个月  7天审批"; missing rates
        // show as empty strings.
        summary = "额度" + wan(json.optDouble("amountMin", 0)) + "-" + wan(amountMax) + "万  月息"
                + json.optString("rateMin") + "%-" + json.optString("rateMax") + "%  期限"
                + json.optInt("termMin") + "-" + json.optInt("termMax") + "个月  " + approveDays + "天审批";
    }

    private static String wan(double amount) {
        // Whole results lose the decimal point, so 50000 gives "5"; other results keep it, so
        // 15000 gives "1.5".
        double wan = amount / 10000;
        return wan == Math.rint(wan) ? String.valueOf((long) wan) : String.valueOf(wan);
    }

    public int getLenderId() {
        return lenderId;
    }

    public String getLenderName() {
        return lenderName;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getProductName() {
        return productName;
    }

    /** 最高额度（元） */
    public double getAmountMax() {
        return amountMax;
    }

    /** 审批天数 */
    public int getApproveDays() {
        return approveDays;
    }

    /** 额度、利率、期限和审批时间，一行文字 */
    public String getSummary() {
        return summary;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
