// Stand-in for the analytics service (the program's tracker): hits go to the log instead of being
// sent; kept here, where its callers import it.
package es.raldalin.bicing.utils;

import android.content.Context;
import android.util.Log;

/**
 * Records the screens and events the user goes through under the app's tracking id.
 */
public class AnalyticsTracker {
	private static final String TAG = "AnalyticsTracker";
	/**
	 * Created lazily by getInstance, which is synchronized so two threads cannot create two
	 * trackers.
	 */
	private static AnalyticsTracker instance;
	private String trackingId;
	private String lastScreen;

	public static synchronized AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	/**
	 * Until this runs, trackingId is null and each log line starts with "null".
	 */
	public void init(Context context, String trackingId) {
		this.trackingId = trackingId;
	}

	public void trackScreen(String screen) {
		// Remembered so that later events name the screen they happened on.
		lastScreen = screen;
		Log.d(TAG, trackingId + " screen " + screen);
	}

	public void trackPageView(String page) {
		trackScreen(page);
	}

	public void trackEvent(String category, String action) {
		trackEvent(category, action, null);
	}

	public void trackEvent(String category, String action, String label) {
		// The label is appended only when given: category "stats" with action "open" on
		// "/stationList" logs "stats/open on /stationList".
		Log.d(TAG, trackingId + " event " + category + "/" + action + (label != null ? "/" + label : "") + " on " + lastScreen);
	}
}
