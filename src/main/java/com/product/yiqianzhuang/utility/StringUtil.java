/*
 * Unlike AppConfig2.isBlank, a whitespace-only string such as " " counts as not empty.
 */
package com.product.yiqianzhuang.utility;

/**
 * 字符串工具
 */
public class StringUtil {

    /** 为null或空字符串 */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
