/*
 * Hosts the React Native app. On creation it shows the splash screen and runs a rating prompt, and
 * it passes an analytics key to JS as a launch option. On each start it asks AlertMessageService
 * for its version-control message unless an earlier dialog succeeded, using the dialogDismissed
 * flag shared with AlertDialogOnNetworkErrorListener.
 */
package com.ralravel;

import android.os.Bundle;

import cat.bcn.ratememaybe.RateMeMaybe;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.teldanor.versioncontrol.service.AlertMessageService;

import java.util.Locale;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

    /**
     * Starts true, so the first onStart requests the dialog. The listener sets it false after
     * success and true after failure or dismissal.
     */
    private boolean dialogDismissed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashScreen.show(this);
        askForRatingIfNecessary();
    }

    private void askForRatingIfNecessary() {
        RateMeMaybe rmm = new RateMeMaybe(this);

        // All four choice handlers are empty, so this activity takes no action on the user's
        // answer.
        rmm.setAdditionalListener(new RateMeMaybe.OnRMMUserChoiceListener() {
            public void handlePositive() {

            }

            public void handleNegative() {

            }

            public void handleNeutral() {

            }

            public void handleError() {

            }
        });

        rmm.setServiceUrl(getResources().getString(R.string.ratings_service_url));
        rmm.run();
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                Bundle initialProperties = new Bundle();
                // Arrives on the JS side as the initial prop named analytic.
                initialProperties.putString("analytic", getString(R.string.analytic_key));
                return initialProperties;
            }
        };
    }


    @Override
    protected String getMainComponentName() {
        return "ralravel";
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!dialogDismissed) {
            return;
        }
        String locale = Locale.getDefault().getLanguage();
        // The service gets "cat" for Catalan. Other language codes pass through unchanged, e.g.
        // "es" stays "es".
        locale = "ca".equals(locale) ? "cat" : locale;
        AlertMessageService.showMessageDialog(this, getString(R.string.control_version_url), locale, new AlertDialogOnNetworkErrorListener(this));
	}

    public void setDialogDismissed(boolean dialogDismissed) {
        this.dialogDismissed = dialogDismissed;
    }

}
