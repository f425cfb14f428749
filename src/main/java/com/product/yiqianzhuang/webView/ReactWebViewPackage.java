package com.product.yiqianzhuang.webView;

import com.facebook.react.ReactPackage;

/**
 * WebView 原生模块包。It brings no native modules of its own; the host builds it, as MainActivity
 * lists it.
 */
public class ReactWebViewPackage implements ReactPackage {
}
