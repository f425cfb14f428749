/*
 * Stand-in for React Native's Arguments: makes the maps and arrays sent to JavaScript.
 */
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableMap();
    }

    public static WritableArray createArray() {
        return new WritableArray();
    }
}
