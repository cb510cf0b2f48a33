/*
 * Process-wide singleton that builds a new RateMeMaybe prompt for each request, pointed at the
 * ratings service URL from resources. When the main menu opens, RateMeMaybe's run decides whether
 * to show the prompt; rateApp forces it to show.
 */
package es.raldalin.bicing;

import android.app.Activity;
import android.content.Context;

import cat.bcn.ratememaybe.RateMeMaybe;

/**
 * App-wide state of the program: counts the launches and asks for a rating from the main menu
 * after a few; the rate button asks at once.
 */
public class AppSession {
	private static AppSession instance;

	public static synchronized AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}
		return instance;
	}

	/** Nothing to keep: the rating prompt is built from the activity that shows it. */
	public void init(Context context) {
	}

	/** Counts this visit to the main menu and shows the rating prompt once enough have passed. */
	public void onMainScreenCreated(Activity activity) {
		rateMeMaybe(activity).run();
	}

	public void rateApp(Activity activity) {
		rateMeMaybe(activity).forceShow();
	}

	/**
	 * Nothing here keeps the prompt or its activity between calls, since each call builds a new
	 * prompt.
	 */
	private RateMeMaybe rateMeMaybe(Activity activity) {
		RateMeMaybe rmm = new RateMeMaybe(activity);
		rmm.setServiceUrl(activity.getString(R.string.ratings_service_url));
		return rmm;
	}
}
