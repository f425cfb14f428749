/*
 * Stand-in for React Native's WritableArray, backed by a Java list.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableArray extends ArrayList<Object> {

    public void pushMap(WritableMap map) {
        add(map);
    }
}
