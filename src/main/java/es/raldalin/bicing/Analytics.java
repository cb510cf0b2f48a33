// Stand-in for the analytics service (the older version's tracker): hits go to the log (DebugLog)
// instead of being sent; kept here, where its callers import it.
package es.raldalin.bicing;

import android.content.Context;

/**
 * Usage tracking: page views and events, logged under the running session. Hits made before
 * startSession (a screen opened without the splash) are logged without one.
 */
public class Analytics
{
	private static Analytics instance;

	/**
	 * Null until startSession runs; until then, hit labels each log line "(no session)".
	 */
	private String trackingId;

	public static synchronized Analytics getInstance()
	{
		if (instance == null) instance = new Analytics();
		return instance;
	}

	/**
	 * Sets the label used by all later hits. Calling it again replaces the label, and lines
	 * already logged keep the old one.
	 */
	public void startSession(Context context, String trackingId)
	{
		this.trackingId = trackingId;
		DebugLog.log("analytics session " + trackingId + " started for " + context.getPackageName());
	}

	public void trackPageView(String page)
	{
		hit("page " + page);
	}

	public void trackEvent(String category, String action)
	{
		hit("event " + category + "/" + action);
	}

	public void trackEvent(String category, String action, String label)
	{
		hit("event " + category + "/" + action + "/" + label);
	}

	/**
	 * All tracking ends here as one debug log line: page views as "page name" and events as "event
	 * category/action", with "/label" added when a label is given.
	 */
	private void hit(String hit)
	{
		DebugLog.log("analytics " + (trackingId != null ? trackingId : "(no session)") + " " + hit);
	}
}
