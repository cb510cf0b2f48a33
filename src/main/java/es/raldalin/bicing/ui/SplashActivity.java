/*
 * Shows the splash layout, checks Google Play services availability, and schedules
 * DelayedLaunchRunnable one second later on a Handler. A back press removes the pending runnable
 * and sets a flag that onCreate checks before posting. initializeApp starts analytics, localized
 * strings, both session singletons and, only when permission is granted, location updates.
 */
package es.raldalin.bicing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import es.raldalin.bicing.R;
import es.raldalin.bicing.AppConfig;
import es.raldalin.bicing.AppSession;
import es.raldalin.bicing.data.BicingSession;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;
import es.raldalin.bicing.utils.LocationHelper;

public class SplashActivity extends Activity {
	@SuppressWarnings("unused")
	private static final String TAG = SplashActivity.class.getSimpleName();
	private Handler handler;
	/**
	 * Set by onBackPressed; once true, onCreate schedules no launch.
	 */
	private boolean backPressed = false;
	private Runnable launchRunnable;

	// Initializes analytics, strings, sessions and location before launching
	final void initializeApp() {
		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		tracker.init(getApplicationContext(), AppConfig.ANALYTICS_TRACKING_ID);
		tracker.trackScreen("/splash");
		LocalizedStrings.getInstance().init(this);
		BicingSession.getInstance().init(this);
		AppSession.getInstance().init(this);
		// Location updates start only when permission is already granted; this method never
		// requests it.
		if (LocationHelper.hasLocationPermission(this)) {
			LocationHelper.getInstance().startLocationUpdates(this);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Removing the callback stops the delayed launch after the user has left the splash.
		if (this.handler != null && this.launchRunnable != null) {
			this.handler.removeCallbacks(this.launchRunnable);
		}
		this.handler = null;
		this.launchRunnable = null;
		this.backPressed = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (availability != ConnectionResult.SUCCESS) {
			int requestCode = 1;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(availability, this, requestCode);
			// When Play services offers no error dialog for this code, a plain localized message
			// dialog is used in its place.
			if (dialog == null) {
				LocalizedStrings localized = LocalizedStrings.getInstance();
				AlertDialog.Builder builder = DialogUtils.createBuilder(this);
				builder.setMessage(localized.getString(getApplicationContext(), "error_googleplayservices_not_available"));
				builder.setPositiveButton("Ok", null);
				dialog = builder.create();
			}
			dialog.show();
		}

		this.handler = new Handler();
		this.launchRunnable = new DelayedLaunchRunnable(this);
		if (!this.backPressed) {
			this.handler.postDelayed(this.launchRunnable, 1000L);
		}

	}
}
