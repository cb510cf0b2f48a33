/*
 * Keeps one process-wide session: the current user, whose token goes to ApiClient on every change,
 * and a flag for a login in flight. login sets the flag and broadcasts before the request goes
 * out. Its Volley answer clears the flag; on success it also stores the credentials and sets the
 * user. load either refetches the held user's profile or replays the stored credentials. Every
 * state change ends in a local ACTION_PROFILE_CHANGED broadcast, so listeners re-read getUser and
 * isLoggingIn.
 */
package es.raldalin.bicing.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import es.raldalin.bicing.data.ApiClient;
import es.raldalin.bicing.utils.CredentialStore;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * The user's session: the logged-in user (null when logged out) and whether a login is running.
 * Every change is broadcast (locally) as ApiClient.ACTION_PROFILE_CHANGED.
 */
public class SessionManager {
	private static SessionManager instance;

	private final Context context;
	private UserData user;
	private boolean loggingIn;

	private SessionManager(Context context) {
		// The application context is held so the singleton never keeps an activity alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * synchronized so two first callers on different threads cannot create two instances; the
	 * context of later calls is ignored.
	 */
	public static synchronized SessionManager getInstance(Context context) {
		if (instance == null) {
			instance = new SessionManager(context);
		}
		return instance;
	}

	public UserData getUser() {
		return user;
	}

	public boolean isLoggingIn() {
		return loggingIn;
	}

	/** Takes the user the server answered with (after login, register, update or purchase). */
	public void setUser(UserData user) {
		this.user = user;
		// The token follows the user; logout passes null.
		ApiClient.getInstance(context).setToken(user != null ? user.getToken() : null);
		profileChanged();
	}

	/**
	 * Loads the session: with a user held and reload set, the profile is fetched again; with no
	 * user and relogin set, the stored credentials log in again. The listener (may be null) is told
	 * when a login ends.
	 */
	public void load(final LoginListener listener, boolean reload, boolean relogin) {
		// A reload error has a null error listener, so it leaves the held user in place.
		if (user != null) {
			if (reload) {
				ApiClient.getInstance(context).getProfile(new Response.Listener<UserData>() {
					@Override
					public void onResponse(UserData loaded) {
						setUser(loaded);
					}
				}, null);
			}
		} else if (relogin && !loggingIn && CredentialStore.getPassword(context) != null) {
			login(CredentialStore.getUsername(context), CredentialStore.getPassword(context), listener);
		}
	}

	/** Logs in; the credentials are stored when the server accepts them. */
	public Request<UserData> login(final String username, final String password, final LoginListener listener) {
		// The flag is set and broadcast before the request, so screens can show progress while it
		// runs.
		loggingIn = true;
		profileChanged();
		return ApiClient.getInstance(context).login(username, password, new Response.Listener<UserData>() {
			@Override
			public void onResponse(UserData loaded) {
				loggingIn = false;
				CredentialStore.save(context, username, password);
				setUser(loaded);
				if (listener != null) {
					listener.onLoginSuccess();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loggingIn = false;
				profileChanged();
				// The toast shows only when the listener is itself a Context, such as a screen;
				// null or other listeners get no toast.
				if (listener instanceof Context) {
					Toast.makeText(context, LocalizedStrings.getInstance().get(context, "login_error"), Toast.LENGTH_LONG).show();
				}
				if (listener != null) {
					listener.onLoginError();
				}
			}
		});
	}

	/** Clears the session and the stored password. */
	public void logout() {
		CredentialStore.clearPassword(context);
		setUser(null);
	}

	private void profileChanged() {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ApiClient.ACTION_PROFILE_CHANGED));
	}
}
