/*
 * Keeps one lazily created instance whose initialize asks the location tracker for a first fix,
 * using the given activity.
 */
package es.raldalin.bicing;

import android.app.Activity;

/** Work started with the app: the first location fix, so stations get their distance. */
public class StartupService
{
	private static StartupService instance;

	public static synchronized StartupService getInstance()
	{
		if (instance == null) instance = new StartupService();
		return instance;
	}

	public void initialize(Activity activity)
	{
		LocationTracker.getInstance().requestLocation(activity);
	}
}
