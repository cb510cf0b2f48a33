package es.raldalin.bicing.ui;

import com.android.volley.Response;

import java.util.ArrayList;

import es.raldalin.bicing.model.PurchasedItem;

/**
 * The answers to PurchasedActivity's load: the list, or on error an empty one and the notice.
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
