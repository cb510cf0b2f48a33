/*
 * Handles a failed challenges request. It clears the pending request and falls back to ApiClient's
 * cached challenges or an empty list. It then redraws the screen and shows the generic error.
 */
package es.raldalin.bicing.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import es.raldalin.bicing.data.ApiClient;
import es.raldalin.bicing.data.ErrorHandler;
import es.raldalin.bicing.model.Challenge;

class ChallengesLoadErrorListener implements Response.ErrorListener {
	final ChallengesActivity activity;

	ChallengesLoadErrorListener(ChallengesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.pendingRequest = null;
		ArrayList<Challenge> cached = ApiClient.getInstance(activity).getCachedChallenges();
		// Never null afterwards, so the adapter can always read it.
		activity.challenges = cached != null ? cached : new ArrayList<Challenge>();
		activity.refreshViews();
		ErrorHandler.showGenericError(activity);
	}
}
