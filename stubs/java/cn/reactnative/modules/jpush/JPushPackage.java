/*
 * Stand-in for the react-native-jpush package (the push service is not rebuilt here):
 * the host builds it, and it brings no native module of its own here.
 */
package cn.reactnative.modules.jpush;

import com.facebook.react.ReactPackage;

public class JPushPackage implements ReactPackage {
}
