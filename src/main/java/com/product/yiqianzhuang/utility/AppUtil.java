/*
 * Static delegates that keep the server address and the ID-card check in AppConfig2, so these
 * calls follow its settings.
 */
package com.product.yiqianzhuang.utility;

/**
 * 应用工具：服务器地址和输入校验，同AppConfig2的设置
 */
public class AppUtil {

    public static String getBaseUrl() {
        return AppConfig2.getBaseUrl();
    }

    /** 身份证号（18位带校验码，或15位旧号码） */
    public static boolean isValidIdCard(String number) {
        return AppConfig2.isIdCardNumber(number);
    }
}
