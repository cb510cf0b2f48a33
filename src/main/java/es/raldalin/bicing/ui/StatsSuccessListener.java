package es.raldalin.bicing.ui;

import android.view.View;

import com.android.volley.Response;

import es.raldalin.bicing.model.TripStats;

/**
 * StatsActivity's helpers: the statistics answers, the page change, the tab strip's touches and
 * the first load once the screen is laid out.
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
		activity.onPageChanged(0, -1);
	}
}
