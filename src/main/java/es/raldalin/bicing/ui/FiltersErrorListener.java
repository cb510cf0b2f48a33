/*
 * Handles a failed filters request for ShopActivity: forgets the finished request, falls back to
 * an empty filter list and redraws, without filtering the items again or showing an error.
 */
package es.raldalin.bicing.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import es.raldalin.bicing.model.ShopFilter;

class FiltersErrorListener implements Response.ErrorListener {
	private final ShopActivity activity;

	FiltersErrorListener(ShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.filtersRequest = null;
		activity.filters = new ArrayList<ShopFilter>();
		activity.refreshViews();
	}
}
