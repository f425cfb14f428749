package com.product.yiqianzhuang.aliClound;

import com.facebook.react.ReactPackage;

/**
 * 阿里云 原生模块包。No line of the app shows which modules it holds, so it brings none; the host
 * still builds it, as MainActivity lists it.
 */
public class AliCloundPackage implements ReactPackage {
}
