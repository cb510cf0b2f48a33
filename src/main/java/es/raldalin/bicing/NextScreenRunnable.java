/*
 * Starts the phone or tablet BicingActivity by class name, then finishes the splash so the back
 * button does not return to it.
 */
package es.raldalin.bicing;

import android.content.Intent;

/** Leaves the splash for the main menu: the phone's, or the tablet's on a tablet. */
class NextScreenRunnable implements Runnable
{
	private final SplashActivity activity;
	private final boolean tablet;

	NextScreenRunnable(SplashActivity activity, boolean tablet)
	{
		this.activity = activity;
		this.tablet = tablet;
	}

	@Override
	public void run()
	{
		Intent intent = new Intent();
		intent.setClassName(activity, tablet ? "es.raldalin.bicing.tablet.BicingActivity" : "es.raldalin.bicing.mobile.BicingActivity");
		activity.startActivity(intent);
		activity.finish();
	}
}
