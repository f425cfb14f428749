/*
 * Stand-in for the react-native-contacts package:
 * the host builds it, and it brings no native module of its own here.
 */
package com.rt2zz.reactnativecontacts;

import com.facebook.react.ReactPackage;

public class ReactNativeContacts implements ReactPackage {
}
