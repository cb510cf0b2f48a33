/*
 * Reads and writes the last login's username and password in a private SharedPreferences file,
 * through static methods only.
 */
package es.raldalin.bicing.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the credentials of the last login, so the login form is filled in and the session can log
 * in again when the app starts.
 */
public class CredentialStore {
	private static final String FILE = "CredentialsFile";

	public static String getUsername(Context context) {
		// The defaults differ: a missing username reads as empty text, a missing password as null.
		return prefs(context).getString("username", "");
	}

	public static String getPassword(Context context) {
		return prefs(context).getString("password", null);
	}

	public static void save(Context context, String username, String password) {
		// apply writes in the background; later reads in this process already see the new values.
		prefs(context).edit().putString("username", username).putString("password", password).apply();
	}

	/** Forgets the password; the username stays to fill in the form. */
	public static void clearPassword(Context context) {
		prefs(context).edit().remove("password").apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}
}
