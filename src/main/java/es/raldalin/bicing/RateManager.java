/*
 * Singleton that builds a new RateMeMaybe prompt for each call, with the ratings service URL and
 * itself as the extra listener, so every user choice in the prompt is logged as a rate event
 * through Analytics. In onLaunch, RateMeMaybe's run decides whether to show the prompt; rate logs
 * a show event and forces the prompt to show.
 */
package es.raldalin.bicing;

import android.app.Activity;
import android.content.Context;

import cat.bcn.ratememaybe.RateMeMaybe;

/**
 * Asks for a rating: each main menu launch is counted and, after enough of them, the prompt
 * shows (RateMeMaybe); the rate button shows it at once. "Rate" opens the ratings service.
 */
public class RateManager implements RateMeMaybe.OnRMMUserChoiceListener
{
	private static RateManager instance;

	/**
	 * Read from resources once; null until initialize or the first create, which reads it from the
	 * given activity.
	 */
	private String serviceUrl;

	public static synchronized RateManager getInstance()
	{
		if (instance == null) instance = new RateManager();
		return instance;
	}

	public void initialize(Context context)
	{
		serviceUrl = context.getString(R.string.ratings_service_url);
	}

	public void onLaunch(Activity activity)
	{
		create(activity).run();
	}

	public void rate(Activity activity)
	{
		Analytics.getInstance().trackEvent("rate", "show");
		create(activity).forceShow();
	}

	private RateMeMaybe create(Activity activity)
	{
		if (serviceUrl == null) initialize(activity);
		RateMeMaybe rateMeMaybe = new RateMeMaybe(activity);
		rateMeMaybe.setServiceUrl(serviceUrl);
		rateMeMaybe.setAdditionalListener(this);
		return rateMeMaybe;
	}

	@Override public void handlePositive() { Analytics.getInstance().trackEvent("rate", "positive"); }
	@Override public void handleNegative() { Analytics.getInstance().trackEvent("rate", "negative"); }
	@Override public void handleNeutral() { Analytics.getInstance().trackEvent("rate", "neutral"); }
	@Override public void handleError() { Analytics.getInstance().trackEvent("rate", "error"); }
}
