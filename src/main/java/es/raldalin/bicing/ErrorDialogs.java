/*
 * Shows a one-button dialog whose message is a string resource, looked up by key in the chosen
 * language through LanguageManager.
 */
package es.raldalin.bicing;

import android.app.Activity;

/** The error dialogs of failed loads, in the current language. */
public final class ErrorDialogs
{
	private ErrorDialogs() {}

	/** The stations could not be loaded. */
	public static void showError(Activity activity)
	{
		show(activity, "error_stations");
	}

	/** No route could be planned. */
	public static void showRouteError(Activity activity)
	{
		show(activity, "error_route");
	}

	private static void show(Activity activity, String key)
	{
		// A null or finishing activity gets no dialog, so a load that ends after its screen closes
		// shows nothing.
		if (activity == null || activity.isFinishing()) return;
		DeviceUtils.createDialogBuilder(activity)
			.setMessage(LanguageManager.getInstance().getString(activity, key))
			.setPositiveButton("Ok", null)
			.show();
	}
}
