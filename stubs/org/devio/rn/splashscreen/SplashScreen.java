// Stand-in for the react-native-splash-screen library (it needs React Native itself): shows the
// app's launch_screen layout in a full-screen dialog.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {

    private static Dialog splashDialog;

    public static void show(Activity activity) {
        int layout = activity.getResources().getIdentifier("launch_screen", "layout", activity.getPackageName());
        // Runs on the calling thread; the library wraps this in runOnUiThread.
        splashDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        splashDialog.setContentView(layout);
        splashDialog.setCancelable(false);
        if (!activity.isFinishing()) {
            splashDialog.show();
        }
    }
}
