/*
 * Handles a failed purchased-items load: clears PurchasedActivity's pending request, swaps in an
 * empty list so the adapter reads no stale rows, redraws and shows the generic error.
 */
package es.raldalin.bicing.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import es.raldalin.bicing.data.ErrorHandler;
import es.raldalin.bicing.model.PurchasedItem;

class PurchasedErrorListener implements Response.ErrorListener {
	private final PurchasedActivity activity;

	PurchasedErrorListener(PurchasedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.request = null;
		activity.purchasedItems = new ArrayList<PurchasedItem>();
		activity.refreshViews();
		ErrorHandler.showGenericError(activity);
	}
}
