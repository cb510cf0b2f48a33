package es.raldalin.bicing.ui;

import android.content.DialogInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import es.raldalin.bicing.data.ApiClient;
import es.raldalin.bicing.data.ErrorHandler;
import es.raldalin.bicing.model.Challenge;
import es.raldalin.bicing.model.SessionManager;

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
		activity.pendingRequest = null;
		activity.challenges = challenges;
		activity.refreshViews();
	}
}

class ChallengesLoadErrorListener implements Response.ErrorListener {
	final ChallengesActivity activity;

	ChallengesLoadErrorListener(ChallengesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.pendingRequest = null;
		ArrayList<Challenge> cached = ApiClient.getInstance(activity).getCachedChallenges();
		activity.challenges = cached != null ? cached : new ArrayList<Challenge>();
		activity.refreshViews();
		ErrorHandler.showGenericError(activity);
	}
}

/** An activation changes the user's game state: the profile is reloaded. */
class ChallengesSuccessListener extends ChallengesLoadSuccessListener {
	ChallengesSuccessListener(ChallengesActivity activity) {
		super(activity);
	}

	@Override
	public void onResponse(ArrayList<Challenge> challenges) {
		super.onResponse(challenges);
		SessionManager.getInstance(activity).load(null, true, false);
	}
}

class ChallengesErrorListener extends ChallengesLoadErrorListener {
	ChallengesErrorListener(ChallengesActivity activity) {
		super(activity);
	}
}

/** OK on the switch notice activates the chosen challenge. */
class ActivateConfirmListener implements DialogInterface.OnClickListener {
	private final ChallengesActivity activity;
	private final Challenge challenge;

	ActivateConfirmListener(ChallengesActivity activity, Challenge challenge) {
		this.activity = activity;
		this.challenge = challenge;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.activateChallenge(challenge.getId());
	}
}
