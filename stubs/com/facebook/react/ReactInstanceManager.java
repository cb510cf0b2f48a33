// Stand-in for React Native's ReactInstanceManager: creates the React application context and
// registers each package's native modules in it, as the bridge would for JavaScript.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {

    private final ReactApplicationContext reactContext;

    /**
     * Made at once here; React Native builds the context later, in background.
     */
    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            reactContext.registerNativeModules(reactPackage.createNativeModules(reactContext));
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }
}
