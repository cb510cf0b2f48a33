package es.raldalin.bicing.ui;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import es.raldalin.bicing.data.ErrorHandler;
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

class PageChangeListener implements ViewPager.OnPageChangeListener {
	private final StatsActivity activity;

	PageChangeListener(StatsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		int previous = activity.currentPage;
		activity.currentPage = position;
		activity.onPageChanged(position, previous);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

/** The tabs share the width evenly: the strip itself is not dragged (taps reach the tabs). */
class TabTouchListener implements View.OnTouchListener {
	TabTouchListener(StatsActivity activity) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}
}

class InitialPageRunnable implements Runnable {
	private final StatsActivity activity;

	InitialPageRunnable(StatsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		StatsActivity.loadStatistics(activity);
	}
}
