// Stand-in for React Native's ReadableMap: a map that JavaScript reads as an object.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean getBoolean(String name);
}
