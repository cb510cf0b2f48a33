/*
 * Handles errors exactly as ChallengesLoadErrorListener does and adds no behaviour of its own.
 */
package es.raldalin.bicing.ui;

class ChallengesErrorListener extends ChallengesLoadErrorListener {
	ChallengesErrorListener(ChallengesActivity activity) {
		super(activity);
	}
}
