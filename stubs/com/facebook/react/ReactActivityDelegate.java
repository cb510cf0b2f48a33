// Stand-in for React Native's ReactActivityDelegate: on create it makes the root view for the
// main component with the launch options and shows it.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;
    private ReactRootView reactRootView;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }

    /**
     * Runs even with a null component name; React Native's delegate then loads no app.
     */
    protected void onCreate(Bundle savedInstanceState) {
        reactRootView = new ReactRootView(activity);
        reactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), mainComponentName, getLaunchOptions());
        activity.setContentView(reactRootView);
    }
}
