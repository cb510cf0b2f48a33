/*
 * Handles a failed items request for ShopActivity: clears the pending request, uses an empty item
 * list, reruns filterItems so the visible list empties too, redraws and shows the generic error.
 */
package es.raldalin.bicing.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import es.raldalin.bicing.data.ErrorHandler;
import es.raldalin.bicing.model.ShopItem;

class ItemsErrorListener implements Response.ErrorListener {
	private final ShopActivity activity;

	ItemsErrorListener(ShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.itemsRequest = null;
		activity.items = new ArrayList<ShopItem>();
		activity.filterItems();
		activity.refreshViews();
		ErrorHandler.showGenericError(activity);
	}
}
