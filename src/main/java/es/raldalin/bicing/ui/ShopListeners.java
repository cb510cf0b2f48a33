package es.raldalin.bicing.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.ArrayList;

import es.raldalin.bicing.data.ErrorHandler;
import es.raldalin.bicing.model.SessionManager;
import es.raldalin.bicing.model.ShopFilter;
import es.raldalin.bicing.model.ShopItem;
import es.raldalin.bicing.model.UserData;
import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;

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

/** "Buy" on the confirmation dialog sends the purchase. */
class ActivateClickListener implements DialogInterface.OnClickListener {
	private final ShopActivity activity;
	private final ShopItem item;

	ActivateClickListener(ShopActivity activity, ShopItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.activateShopItem(item);
	}
}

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
		activity.request = null;
		waitDialog.dismiss();
		boolean purchased = answer.optBoolean("purchased");
		UserData user = SessionManager.getInstance(activity).getUser();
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
		activity.refreshViews();
	}
}

class PurchaseErrorListener implements Response.ErrorListener {
	private final ShopActivity activity;

	PurchaseErrorListener(ShopActivity activity, LocalizedStrings localized) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.request = null;
		ErrorHandler.showGenericError(activity);
	}
}
