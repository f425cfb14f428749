/*
 * Forwards to AppConfig2.getBaseUrl() on each call, so it returns the current serverUrl.
 */
package com.product.yiqianzhuang.utility;

/**
 * 服务器地址：随AppConfig2.serverUrl设置
 */
public class ServerConfig {

    public static String getBaseUrl() {
        return AppConfig2.getBaseUrl();
    }
}
