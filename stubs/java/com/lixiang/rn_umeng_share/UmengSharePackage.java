/*
 * Stand-in for the rn-umeng-share package (the share service is not rebuilt here):
 * the host builds it, and it brings no native module of its own here.
 */
package com.lixiang.rn_umeng_share;

import com.facebook.react.ReactPackage;

public class UmengSharePackage implements ReactPackage {
}
