/*
 * Handles a failed purchase: clears ShopActivity's pending purchase request and shows the generic
 * error, leaving the item lists and views as they were.
 */
package es.raldalin.bicing.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import es.raldalin.bicing.data.ErrorHandler;
import es.raldalin.bicing.utils.LocalizedStrings;

class PurchaseErrorListener implements Response.ErrorListener {
	private final ShopActivity activity;

	PurchaseErrorListener(ShopActivity activity, LocalizedStrings localized) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.purchaseRequest = null;
		ErrorHandler.showGenericError(activity);
	}
}
