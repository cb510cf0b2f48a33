/*
 * Dialog button listener for the logout confirmation; onClick ignores which button was pressed, so
 * any button it is set on logs out.
 */
package es.raldalin.bicing.ui;

import android.content.DialogInterface;

import es.raldalin.bicing.model.SessionManager;

/**
 * Confirms the logout: clears the user's session, redraws the profile rows and returns to the map.
 */
final class LogoutClickListener implements DialogInterface.OnClickListener {
	private final DrawerActivity activity;

	LogoutClickListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The session is cleared first so refreshProfileSection draws the logged-out state.
		SessionManager.getInstance(activity).logout();
		activity.refreshProfileSection();
		activity.selectSection(1);
	}
}
