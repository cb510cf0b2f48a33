/*
 * Handles the statistics response: clears the pending request, hides the wait view, stores the
 * stats on the activity, rebuilds the display and goes back to page 0.
 */
package es.raldalin.bicing.ui;

import android.view.View;

import com.android.volley.Response;

import es.raldalin.bicing.model.TripStats;

/**
 * The statistics answer to StatsActivity's request: keeps the statistics and shows them from the
 * first page.
 */
class StatsSuccessListener implements Response.Listener<TripStats> {
	private final StatsActivity activity;

	StatsSuccessListener(StatsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(TripStats stats) {
		StatsActivity.clearRequest(activity);
		activity.waitView.setVisibility(View.GONE);
		activity.tripStats = stats;
		activity.updateStatistics();
		// The rebuilt pager starts on its first page.
		activity.currentPage = 0;
		// Runs after currentPage is reset, so the field and the page handling agree on page 0.
		activity.onPageChanged(0, -1);
	}
}
