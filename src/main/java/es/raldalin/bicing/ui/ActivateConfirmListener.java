/*
 * Keeps the chosen challenge until the dialog is answered, then passes only its id to
 * ChallengesActivity.activateChallenge. The button index is ignored, so it belongs only on the
 * confirming button.
 */
package es.raldalin.bicing.ui;

import android.content.DialogInterface;

import es.raldalin.bicing.model.Challenge;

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
