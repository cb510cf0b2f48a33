/*
 * Takes the loaded shop items into ShopActivity: clears the pending request, stores the list,
 * filters it into the visible items and redraws; filtering runs first so the redraw sees the
 * filtered list.
 */
package es.raldalin.bicing.ui;

import com.android.volley.Response;

import java.util.ArrayList;

import es.raldalin.bicing.model.ShopItem;

/**
 * The answers to ShopActivity's requests and its dialogs' buttons.
 */
class ItemsResponseListener implements Response.Listener<ArrayList<ShopItem>> {
	private final ShopActivity activity;

	ItemsResponseListener(ShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ArrayList<ShopItem> items) {
		activity.itemsRequest = null;
		activity.items = items;
		activity.filterItems();
		activity.refreshViews();
	}
}
