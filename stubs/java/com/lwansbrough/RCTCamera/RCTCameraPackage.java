/*
 * Stand-in for the react-native-camera package (a camera is a device, not rebuilt here):
 * the host builds it, and it brings no native module of its own here.
 */
package com.lwansbrough.RCTCamera;

import com.facebook.react.ReactPackage;

public class RCTCameraPackage implements ReactPackage {
}
