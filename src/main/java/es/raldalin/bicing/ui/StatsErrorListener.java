/*
 * Handles a failed statistics request: clears the pending request in StatsActivity, hides the wait
 * view and shows the generic error.
 */
package es.raldalin.bicing.ui;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import es.raldalin.bicing.data.ErrorHandler;

class StatsErrorListener implements Response.ErrorListener {
	private final StatsActivity activity;

	StatsErrorListener(StatsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		StatsActivity.clearRequest(activity);
		activity.waitView.setVisibility(View.GONE);
		ErrorHandler.showGenericError(activity);
	}
}
