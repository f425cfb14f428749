/*
 * Stand-in for the react-native-dialogs package:
 * the host builds it, and it brings no native module of its own here.
 */
package com.aakashns.reactnativedialogs;

import com.facebook.react.ReactPackage;

public class ReactNativeDialogsPackage implements ReactPackage {
}
