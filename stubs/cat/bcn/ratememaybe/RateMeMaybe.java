// Stand-in for the maker's RateMeMaybe library: counts the app's launches and, once enough have
// passed, asks the user to rate the app; each choice reaches the listener and "rate" opens the
// ratings service URL.
package cat.bcn.ratememaybe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateMeMaybe {

    public interface OnRMMUserChoiceListener {
        void handlePositive();

        void handleNegative();

        void handleNeutral();

        void handleError();
    }

    static final String PREFERENCES = "rate_me_maybe";
    static final String LAUNCHES = "launches";
    static final String DONT_SHOW = "dont_show";
    /** Launches that pass before the prompt shows. */
    static final int MIN_LAUNCHES = 5;

    private final Activity activity;
    private final SharedPreferences preferences;
    private OnRMMUserChoiceListener listener;
    private String serviceUrl;

    public RateMeMaybe(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
    }

    public void setAdditionalListener(OnRMMUserChoiceListener listener) {
        this.listener = listener;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /** Counts this launch and shows the prompt when enough launches have passed. */
    public void run() {
        if (preferences.getBoolean(DONT_SHOW, false)) {
            return;
        }
        int launches = preferences.getInt(LAUNCHES, 0) + 1;
        preferences.edit().putInt(LAUNCHES, launches).apply();
        if (launches >= MIN_LAUNCHES) {
            forceShow();
        }
    }

    public void forceShow() {
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage("Do you like " + appName + "? Please rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rate();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putInt(LAUNCHES, 0).apply();
                        if (listener != null) {
                            listener.handleNeutral();
                        }
                    }
                })
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(DONT_SHOW, true).apply();
                        if (listener != null) {
                            listener.handleNegative();
                        }
                    }
                })
                .show();
    }

    private void rate() {
        preferences.edit().putBoolean(DONT_SHOW, true).apply();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl)));
            if (listener != null) {
                listener.handlePositive();
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.handleError();
            }
        }
    }
}
