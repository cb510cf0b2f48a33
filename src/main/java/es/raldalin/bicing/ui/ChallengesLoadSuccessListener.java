/*
 * Handles a successful challenges request by clearing the pending request, replacing the
 * activity's list and redrawing; ChallengesSuccessListener extends it for activations.
 */
package es.raldalin.bicing.ui;

import com.android.volley.Response;

import java.util.ArrayList;

import es.raldalin.bicing.model.Challenge;

/**
 * The answers to ChallengesActivity's requests: the list loaded (or after an activation) is shown;
 * an error shows the last list known (or none) and tells the user.
 */
class ChallengesLoadSuccessListener implements Response.Listener<ArrayList<Challenge>> {
	final ChallengesActivity activity;

	ChallengesLoadSuccessListener(ChallengesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ArrayList<Challenge> challenges) {
		// Cleared first, so the activity sees no request in flight once the answer is in.
		activity.pendingRequest = null;
		activity.challenges = challenges;
		activity.refreshViews();
	}
}
