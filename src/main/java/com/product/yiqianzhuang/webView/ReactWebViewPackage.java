package com.product.yiqianzhuang.webView;

import com.facebook.react.ReactPackage;

/**
 * WebView 原生模块包。No line of the app shows which modules it holds, so it brings none; the host
 * still builds it, as MainActivity lists it.
 */
public class ReactWebViewPackage implements ReactPackage {
}
