/*
 * Exposes the app's custom JPush message permission name as a string constant.
 */
package com.product.yiqianzhuang;

public  final class Manifest {
    public  Manifest() {
    }

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.product.yiqianzhuang.permission.JPUSH_MESSAGE";
    }
}
