/*
 * Looks up string resources by key name and returns them in the language stored under "language"
 * in the default preferences, or in the device language when none is stored. Every get builds a
 * context set to that locale, so a change made by changeLanguage shows on the next lookup.
 */
package es.raldalin.bicing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Reads the app's string resources by key name in the chosen language, Catalan ("ca") or Spanish
 * ("es"). The first choice follows the device; changeLanguage toggles and stores it in the default
 * preferences, the one choice the older version's LanguageManager also reads and writes.
 */
public class LocalizedStrings {
	private static final String PREF_LANGUAGE = "language";
	private static LocalizedStrings instance;
	private SharedPreferences preferences;

	public static synchronized LocalizedStrings getInstance() {
		if (instance == null) {
			instance = new LocalizedStrings();
		}
		return instance;
	}

	public void init(Context context) {
		preferences = prefs(context);
	}

	/** Without a stored choice, the device's language. */
	public String getLanguage() {
		// Only a Spanish device maps to "es"; every other device language, English included, maps
		// to "ca". Before init, preferences are null and this device value is used.
		String device = Locale.getDefault().getLanguage().equals("es") ? "es" : "ca";
		return preferences != null ? preferences.getString(PREF_LANGUAGE, device) : device;
	}

	public boolean isSpanish() {
		return getLanguage().equals("es");
	}

	public void changeLanguage(Context context) {
		// Takes the preferences from the context, so toggling works even before init; "es" becomes
		// "ca" and anything else becomes "es".
		preferences = prefs(context);
		preferences.edit().putString(PREF_LANGUAGE, isSpanish() ? "ca" : "es").apply();
	}

	/** The string named key in the current language; the key itself when there is none. */
	public String get(Context context, String key) {
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		if (id == 0) {
			return key;
		}
		// A copy, so changing the locale does not touch the context's own configuration.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(new Locale(getLanguage()));
		return context.createConfigurationContext(configuration).getResources().getString(id);
	}

	public String getString(Context context, String key) {
		return get(context, key);
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
