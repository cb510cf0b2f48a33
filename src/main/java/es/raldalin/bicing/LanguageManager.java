package es.raldalin.bicing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The texts' language, Catalan or Spanish: stored in the preferences, first taken from the device
 * (Spanish when it is Spanish, else Catalan). Texts are string resources read by key name.
 */
public class LanguageManager
{
	public static final String CATALAN = "ca";
	public static final String SPANISH = "es";

	private static final String PREFERENCES = "language";
	private static final String KEY = "language";

	private static LanguageManager instance;

	private String language;

	public static synchronized LanguageManager getInstance()
	{
		if (instance == null) instance = new LanguageManager();
		return instance;
	}

	public void initialize(Context context)
	{
		language = null;
		getLanguage(context);
	}

	public String getLanguage(Context context)
	{
		if (language == null)
		{
			String device = SPANISH.equals(Locale.getDefault().getLanguage()) ? SPANISH : CATALAN;
			language = preferences(context).getString(KEY, device);
		}
		return language;
	}

	/** Switches Catalan and Spanish. */
	public void changeLanguage(Context context)
	{
		language = CATALAN.equals(getLanguage(context)) ? SPANISH : CATALAN;
		preferences(context).edit().putString(KEY, language).apply();
	}

	/** The text under the key in the current language; the key itself when there is none. */
	public String getString(Context context, String key)
	{
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(new Locale(getLanguage(context)));
		Resources resources = context.createConfigurationContext(configuration).getResources();
		int id = resources.getIdentifier(key, "string", context.getPackageName());
		return id != 0 ? resources.getString(id) : key;
	}

	public String getText(Context context, String key) { return getString(context, key); }

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
