// Stand-in for React Native's ReactApplication (the React Native host engine can't run here).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
