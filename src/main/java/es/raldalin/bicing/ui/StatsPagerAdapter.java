/*
 * Builds the chart pages of the statistics pager from TripStats. For each page, instantiateItem
 * scans the chart points of that series and derives a rounded maximum and the average of the
 * present values. It hands these, with shared margins, to the legend, grid and data views so all
 * three line up. Each page is its inflated view, which isViewFromObject relies on.
 */
package es.raldalin.bicing.ui;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.ChartPoint;
import es.raldalin.bicing.model.TripStats;
import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * One chart page per series of the statistics (distance, calories, CO2): grid with day labels,
 * the series line with its average as reference, and the value legend. No pages without stats.
 */
class StatsPagerAdapter extends PagerAdapter {
	/**
	 * Must match the length of COLORS and the statistics_tab and statistics_unit keys, which are
	 * read with the page position appended.
	 */
	private static final int SERIES = 3;
	private static final int DIVISIONS = 5;
	private static final int[] COLORS = { Color.rgb(0xd0, 0x20, 0x20), Color.rgb(0xe0, 0x80, 0x10), Color.rgb(0x20, 0x90, 0x40) };

	private final StatsActivity activity;
	private final TripStats tripStats;

	StatsPagerAdapter(StatsActivity activity, TripStats tripStats) {
		this.activity = activity;
		this.tripStats = tripStats;
	}

	@Override
	public int getCount() {
		return tripStats != null ? SERIES : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return LocalizedStrings.getInstance().get(activity, "statistics_tab" + position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(activity).inflate(R.layout.stats_page, container, false);
		ArrayList<ChartPoint> points = tripStats.getChartPoints();
		float max = 0;
		float sum = 0;
		int counted = 0;
		// NaN values are skipped: for 2, NaN and 4 this gives max 4, sum 6 and counted 2, so the
		// reference line sits at the average 3.
		for (ChartPoint point : points) {
			float value = point.getValue(position);
			if (!Float.isNaN(value)) {
				max = Math.max(max, value);
				sum += value;
				counted++;
			}
		}
		// With no positive value the scale falls back to 1, so the chart never gets a zero
		// maximum.
		float maxValue = max > 0 ? (float) StatsActivity.roundToMagnitude(max) : 1f;
		float stepWidth = DialogUtils.dpToPx(activity, 40);
		// Left, top, right and bottom margins of 30, 10, 10 and 24 dp, converted to pixels.
		Rect margins = new Rect(DialogUtils.dpToPx(activity, 30), DialogUtils.dpToPx(activity, 10), DialogUtils.dpToPx(activity, 10), DialogUtils.dpToPx(activity, 24));

		ChartVerticalLegend legend = (ChartVerticalLegend) page.findViewById(R.id.chartLegend);
		legend.setMargins(margins);
		legend.setData(LocalizedStrings.getInstance().get(activity, "statistics_unit" + position), maxValue, DIVISIONS);
		ChartGrid grid = (ChartGrid) page.findViewById(R.id.chartGrid);
		grid.setMargins(margins);
		grid.setData(points, DIVISIONS, stepWidth);
		ChartData data = (ChartData) page.findViewById(R.id.chartData);
		data.setMargins(margins);
		data.setData(points, position, maxValue, counted > 0 ? sum / counted : 0f, DIVISIONS, stepWidth, COLORS[position]);

		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
