/*
 * Takes the loaded filters into ShopActivity: clears the pending request, stores the list, applies
 * it to the items with filterItems and only then redraws, so the redraw sees filtered items.
 */
package es.raldalin.bicing.ui;

import com.android.volley.Response;

import java.util.ArrayList;

import es.raldalin.bicing.model.ShopFilter;

class FiltersResponseListener implements Response.Listener<ArrayList<ShopFilter>> {
	private final ShopActivity activity;

	FiltersResponseListener(ShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ArrayList<ShopFilter> filters) {
		activity.filtersRequest = null;
		activity.filters = filters;
		activity.filterItems();
		activity.refreshViews();
	}
}
