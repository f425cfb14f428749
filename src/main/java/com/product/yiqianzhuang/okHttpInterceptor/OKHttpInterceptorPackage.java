package com.product.yiqianzhuang.okHttpInterceptor;

import com.facebook.react.ReactPackage;

/**
 * OkHttp拦截器 原生模块包。No line of the app shows which modules it holds, so it brings none; the host
 * still builds it, as MainActivity lists it.
 */
public class OKHttpInterceptorPackage implements ReactPackage {
}
