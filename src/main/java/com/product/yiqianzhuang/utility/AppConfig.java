/*
 * Static app-wide values and small helpers, most of which forward to AppConfig2 so the server
 * address has one source. imageBaseUrl and PHOTO_DIR are copied from AppConfig2 once, when this
 * class initializes, so assigning AppConfig2.serverUrl later does not change them, while
 * getDefaultBaseUrl, getBaseUrl and getServerUrl read serverUrl on every call.
 */
package com.product.yiqianzhuang.utility;

/**
 * 应用配置
 */
public class AppConfig {

    /** 调试模式：为true时图片等地址随服务器地址设置(AppConfig2)，不用代码中的固定地址 */
    public static boolean isDebug = true;

    /** 图片（静态文件）地址的前缀，由服务器地址设置(AppConfig2.serverUrl)得出；服务器回答的图片相对地址接在其后 */
    public static String imageBaseUrl = AppConfig2.getStaticUrl() + "/image";

    /** 当前城市 */
    public static String cityId;
    public static String cityName;

    /** 登录经纪人的姓名和手机号 */
    public static String userName;
    public static String mobile;

    /** 服务器地址，随AppConfig2的服务器地址设置 */
    public static String getDefaultBaseUrl() {
        return AppConfig2.serverUrl;
    }

    public static String getBaseUrl(android.content.Context context) {
        return AppConfig2.getBaseUrl(context);
    }

    /** 发布的信息的审核状态：0审核中、1已发布、2未通过 */
    public static String getStatusText(int status) {
        switch (status) {
            case 0:
                return "审核中";
            case 1:
                return "已发布";
            case 2:
                return "未通过";
            default:
                // Any status other than 0, 1 or 2 yields an empty string.
                return "";
        }
    }

    /** 求合作的贷款类型，按R.array.loantype的顺序 */
    public static String getCooperationTypeText(int type) {
        String[] types = {"信用贷款", "抵押贷款", "车辆贷款", "企业贷款", "其他"};
        // Negative or too-large indexes yield an empty string instead of throwing.
        return type >= 0 && type < types.length ? types[type] : "";
    }

    /** dp换算为当前屏幕的像素 */
    public static int dipToPx(android.content.Context context, float dip) {
        // Adding 0.5 rounds positive results to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5
        // = 5.0, giving 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 服务器地址，同AppConfig2的服务器地址设置 */
    public static String getServerUrl() {
        return AppConfig2.serverUrl;
    }

    /** 拍照的照片存放目录（以/结尾），同AppConfig2.photoDir */
    public static String PHOTO_DIR = AppConfig2.photoDir;
}
