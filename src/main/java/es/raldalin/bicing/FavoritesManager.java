/*
 * Stores favorite station ids as boolean keys in a private preferences file. Each change is also
 * copied onto the matching Station object in BicingManager's map.
 */
package es.raldalin.bicing;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's favorite stations, kept by id in the app's preferences. */
public final class FavoritesManager
{
	private static final String PREFERENCES = "favorites";

	private FavoritesManager() {}

	public static boolean isFavorite(Context context, String stationId)
	{
		return preferences(context).getBoolean(stationId, false);
	}

	/** Stores the choice and marks the loaded station. */
	public static void setFavorite(Context context, String stationId, boolean favorite)
	{
		// Removing a favorite deletes the key instead of writing false; isFavorite's default of
		// false reads both cases the same way. apply writes to disk asynchronously.
		if (favorite) preferences(context).edit().putBoolean(stationId, true).apply();
		else preferences(context).edit().remove(stationId).apply();
		// A station that is not in the current map is skipped; the next setStations reads the
		// stored flag anyway.
		Station station = BicingManager.getInstance().getStationMap().get(stationId);
		if (station != null) station.setFavorite(favorite);
	}

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
