package com.product.yiqianzhuang.aliClound;

import com.facebook.react.ReactPackage;

/**
 * 阿里云 原生模块包。It brings no native modules of its own; the host builds it, as MainActivity
 * lists it.
 */
public class AliCloundPackage implements ReactPackage {
}
