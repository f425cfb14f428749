package com.product.yiqianzhuang.utility;

/**
 * 应用配置
 */
public class AppConfig {

    /** 调试模式：为true时图片等地址随服务器地址设置(AppConfig2)，不用代码中的固定地址 */
    public static boolean isDebug = true;

    /** dp换算为当前屏幕的像素 */
    public static int dipToPx(android.content.Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
