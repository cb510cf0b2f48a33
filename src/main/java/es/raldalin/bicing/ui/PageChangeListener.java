/*
 * Tracks StatsActivity's pager: on each selected page it stores the new index in currentPage and
 * passes new and old index to onPageChanged; scroll events are ignored.
 */
package es.raldalin.bicing.ui;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	private final StatsActivity activity;

	PageChangeListener(StatsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Read before overwriting, so onPageChanged gets the page being left.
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
