/*
 * Gives React Native the two native modules that this app exposes to JavaScript. MainApplication
 * lists this package in its host, and each call to createNativeModules builds new module instances
 * bound to the given context.
 */
package com.ralravel;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralravel.fabric.PBSCxInsightModule;
import com.ralravel.nfc.NFCHostCardEmulationAgentModule;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's native modules, NFCHostCardEmulationAgent and PBSCxInsight, for JavaScript.
 */
public class BicingNativePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new NFCHostCardEmulationAgentModule(reactContext),
                new PBSCxInsightModule(reactContext));
    }
}
