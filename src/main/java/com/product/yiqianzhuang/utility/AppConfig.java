package com.product.yiqianzhuang.utility;

/**
 * 应用配置
 */
public class AppConfig {

    /** 调试模式：为true时图片等地址随服务器地址设置(AppConfig2)，不用代码中的固定地址 */
    public static boolean isDebug = true;

    /** 图片（静态文件）地址的前缀，由服务器地址设置(AppConfig2.serverUrl)得出；服务器回答的图片相对地址接在其后 */
    public static String imageBaseUrl = AppConfig2.getStaticUrl() + "/image";
}
