/*
 * Keeps one language code, ca or es, under the language key in the default shared preferences, and
 * resolves string resources by name in that language. getLanguage falls back to the device locale
 * whenever no choice is stored, and changeLanguage toggles between the two codes. getString builds
 * a configuration context for the chosen locale on every call.
 */
package es.raldalin.bicing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The texts' language, Catalan or Spanish: stored in the default preferences (the one choice the
 * program's LocalizedStrings also reads and writes), first taken from the device (Spanish when it
 * is Spanish, else Catalan). Texts are string resources read by key name.
 */
public class LanguageManager
{
	public static final String CATALAN = "ca";
	public static final String SPANISH = "es";

	private static final String KEY = "language";

	private static LanguageManager instance;

	public static synchronized LanguageManager getInstance()
	{
		if (instance == null) instance = new LanguageManager();
		return instance;
	}

	/** The choice is read from the preferences on each use: nothing is kept here. */
	public void initialize(Context context)
	{
	}

	public String getLanguage(Context context)
	{
		// Example: a French device with nothing stored gives ca. Once a value has been written,
		// the stored value wins over the device locale.
		String device = SPANISH.equals(Locale.getDefault().getLanguage()) ? SPANISH : CATALAN;
		return preferences(context).getString(KEY, device);
	}

	/** Switches Catalan and Spanish. */
	public void changeLanguage(Context context)
	{
		// Any stored value other than ca switches to ca, so the toggle always lands on one of the
		// two codes.
		preferences(context).edit().putString(KEY, CATALAN.equals(getLanguage(context)) ? SPANISH : CATALAN).apply();
	}

	/** The text under the key in the current language; the key itself when there is none. */
	public String getString(Context context, String key)
	{
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(new Locale(getLanguage(context)));
		Resources resources = context.createConfigurationContext(configuration).getResources();
		// getIdentifier returns 0 for an unknown name, and then the key itself is returned, e.g.
		// error_route.
		int id = resources.getIdentifier(key, "string", context.getPackageName());
		return id != 0 ? resources.getString(id) : key;
	}

	public String getText(Context context, String key) { return getString(context, key); }

	private static SharedPreferences preferences(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
