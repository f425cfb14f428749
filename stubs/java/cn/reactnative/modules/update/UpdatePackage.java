/*
 * Stand-in for the react-native-update (hot update) package:
 * the host builds it, and it brings no native module of its own here.
 */
package cn.reactnative.modules.update;

import com.facebook.react.ReactPackage;

public class UpdatePackage implements ReactPackage {
}
