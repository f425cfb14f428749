/*
 * Stand-in for the react-native-image-picker package:
 * the host builds it, and it brings no native module of its own here.
 */
package com.imagepicker;

import com.facebook.react.ReactPackage;

public class ImagePickerPackage implements ReactPackage {
}
