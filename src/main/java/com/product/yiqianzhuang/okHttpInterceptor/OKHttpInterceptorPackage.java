package com.product.yiqianzhuang.okHttpInterceptor;

import com.facebook.react.ReactPackage;

/**
 * OkHttp拦截器 原生模块包。It brings no native modules of its own; the host builds it, as MainActivity
 * lists it.
 */
public class OKHttpInterceptorPackage implements ReactPackage {
}
