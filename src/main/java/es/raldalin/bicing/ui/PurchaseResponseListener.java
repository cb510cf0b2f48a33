/*
 * Handles the server's purchase answer for ShopActivity: closes the wait dialog, copies any
 * returned points into the session user, shows whether the purchase went through, and redraws the
 * shop.
 */
package es.raldalin.bicing.ui;

import android.app.AlertDialog;

import com.android.volley.Response;

import org.json.JSONObject;

import es.raldalin.bicing.model.SessionManager;
import es.raldalin.bicing.model.UserData;
import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;

/** The server's answer to a purchase: bought (points left kept in the session) or refused. */
class PurchaseResponseListener implements Response.Listener<JSONObject> {
	private final ShopActivity activity;
	private final AlertDialog waitDialog;
	private final LocalizedStrings localized;

	PurchaseResponseListener(ShopActivity activity, AlertDialog waitDialog, LocalizedStrings localized) {
		this.activity = activity;
		this.waitDialog = waitDialog;
		this.localized = localized;
	}

	@Override
	public void onResponse(JSONObject answer) {
		activity.purchaseRequest = null;
		waitDialog.dismiss();
		// optBoolean gives false when purchased is missing, so such an answer is shown as not
		// enough points.
		boolean purchased = answer.optBoolean("purchased");
		UserData user = SessionManager.getInstance(activity).getUser();
		// Points are updated whenever the answer has them, even on a refused purchase; setUser is
		// called after setPoints so the session gets the changed user.
		if (user != null && answer.has("points")) {
			user.setPoints(answer.optInt("points"));
			SessionManager.getInstance(activity).setUser(user);
		}
		DialogUtils.createBuilder(activity)
				.setTitle(localized.getString(activity, "shop_buyconfirmation_title"))
				.setMessage(localized.getString(activity, purchased ? "shop_purchase_done" : "shop_purchase_notenoughpoints"))
				.setPositiveButton(localized.getString(activity, "dialog_ok"), null)
				.create()
				.show();
		// Redrawn after the session update so views reading the user's points see the new total.
		activity.refreshViews();
	}
}
