/*
 * Stand-in for the react-native-fs package:
 * the host builds it, and it brings no native module of its own here.
 */
package com.rnfs;

import com.facebook.react.ReactPackage;

public class RNFSPackage implements ReactPackage {
}
