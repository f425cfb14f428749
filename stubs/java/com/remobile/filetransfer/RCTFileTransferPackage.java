/*
 * Stand-in for the react-native-file-transfer package:
 * the host builds it, and it brings no native module of its own here.
 */
package com.remobile.filetransfer;

import com.facebook.react.ReactPackage;

public class RCTFileTransferPackage implements ReactPackage {
}
