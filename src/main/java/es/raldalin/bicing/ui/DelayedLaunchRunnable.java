/*
 * Runs initializeApp, then starts DrawerActivity, then finishes the splash so back cannot return
 * to it.
 */
package es.raldalin.bicing.ui;

import android.content.Intent;

/**
 * Runs after the splash delay: initializes the app and opens the drawer in place of the splash.
 */
final class DelayedLaunchRunnable implements Runnable {
	private final SplashActivity activity;

	DelayedLaunchRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.initializeApp();
		activity.startActivity(new Intent(activity, DrawerActivity.class));
		activity.finish();
	}
}
