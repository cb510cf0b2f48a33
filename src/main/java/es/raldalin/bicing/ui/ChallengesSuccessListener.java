/*
 * Shows the list returned after an activation, then reloads the profile with no login listener and
 * no relogin.
 */
package es.raldalin.bicing.ui;

import java.util.ArrayList;

import es.raldalin.bicing.model.Challenge;
import es.raldalin.bicing.model.SessionManager;

/** An activation changes the user's game state: the profile is reloaded. */
class ChallengesSuccessListener extends ChallengesLoadSuccessListener {
	ChallengesSuccessListener(ChallengesActivity activity) {
		super(activity);
	}

	@Override
	public void onResponse(ArrayList<Challenge> challenges) {
		super.onResponse(challenges);
		// reload true refetches only when a user is held; relogin false never logs in again.
		SessionManager.getInstance(activity).load(null, true, false);
	}
}
