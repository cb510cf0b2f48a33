/*
 * The session gets the new user before finish, so the caller handling RESULT_OK (request 1 from
 * the welcome screen, 2 from the profile edit) already sees it.
 */
package es.raldalin.bicing.ui;

import android.app.Activity;

import com.android.volley.Response;

import es.raldalin.bicing.model.SessionManager;
import es.raldalin.bicing.model.UserData;

/**
 * The answer to UserDataActivity's register and update requests: keeps the user the server
 * answered with and closes the screen with RESULT_OK.
 */
class RegisterSuccessListener implements Response.Listener<UserData> {
	final UserDataActivity activity;

	RegisterSuccessListener(UserDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(UserData user) {
		SessionManager.getInstance(activity).setUser(user);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
