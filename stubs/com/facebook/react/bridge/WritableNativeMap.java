// Stand-in for React Native's WritableNativeMap: holds its values in a plain map.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {

    private final Map<String, Object> values = new HashMap<String, Object>();

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }
}
