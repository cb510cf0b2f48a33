/*
 * Registers a React Native module named "PBSCxInsight" so JS can call log(message). The method
 * body is empty, so messages are accepted and discarded.
 */
package com.ralravel.fabric;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PBSCxInsightModule extends ReactContextBaseJavaModule {
    public PBSCxInsightModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PBSCxInsight";
    }

    @ReactMethod
    public void log(String message) {

    }
}
