/*
 * Stand-in for the react-native-http-cache package:
 * the host builds it, and it brings no native module of its own here.
 */
package cn.reactnative.httpcache;

import com.facebook.react.ReactPackage;

public class HttpCachePackage implements ReactPackage {
}
