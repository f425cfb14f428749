/*
 * Stand-in for the react-native-umeng (analytics) package:
 * the host builds it, and it brings no native module of its own here.
 */
package in.esseak.react_native_umeng;

import com.facebook.react.ReactPackage;

public class UmengPackage implements ReactPackage {
}
