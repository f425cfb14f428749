package com.product.yiqianzhuang.utility;

/**
 * 应用配置
 */
public class AppConfig {

    /** 调试模式：为true时图片等地址随服务器地址设置(AppConfig2)，不用代码中的固定地址 */
    public static boolean isDebug = true;
}
