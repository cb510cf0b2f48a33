/*
 * Stores the loaded purchased items in PurchasedActivity, clears its pending request and redraws;
 * the adapter reads purchasedItems on each call, so the new list is what it shows.
 */
package es.raldalin.bicing.ui;

import com.android.volley.Response;

import java.util.ArrayList;

import es.raldalin.bicing.model.PurchasedItem;

/**
 * The answer to PurchasedActivity's load: the list of purchased items.
 */
class PurchasedSuccessListener implements Response.Listener<ArrayList<PurchasedItem>> {
	private final PurchasedActivity activity;

	PurchasedSuccessListener(PurchasedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ArrayList<PurchasedItem> items) {
		activity.request = null;
		activity.purchasedItems = items;
		activity.refreshViews();
	}
}
