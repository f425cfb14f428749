/*
 * Stand-in for React Native's main package (its core modules are not rebuilt here):
 * the host builds it, and it brings no native module of its own here.
 */
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
