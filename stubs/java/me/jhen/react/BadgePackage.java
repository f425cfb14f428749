/*
 * Stand-in for the react-native-badge package:
 * the host builds it, and it brings no native module of its own here.
 */
package me.jhen.react;

import com.facebook.react.ReactPackage;

public class BadgePackage implements ReactPackage {
}
