/*
 * Stores the chosen entry as ShopActivity.selectedFilter: entry 0 gives -1 (no filter) and entry 3
 * gives index 2. The items are filtered before the redraw, so the view shows the new selection.
 */
package es.raldalin.bicing.ui;

import android.content.DialogInterface;

/** Entry 0 of the filter dialog is "no filter"; entry n is filters[n-1]. */
class FilterSelectListener implements DialogInterface.OnClickListener {
	private final ShopActivity activity;

	FilterSelectListener(ShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectedFilter = which - 1;
		activity.filterItems();
		activity.refreshViews();
	}
}
