/*
 * Shows the shop: purchasable items in an expandable list, narrowed by a category filter, with a
 * confirmation step before buying one. loadData clears the items and filters and sends one request
 * for each, and the listener objects passed with those requests receive the results. filterItems
 * derives visibleItems from items, filters and selectedFilter, and refreshViews redraws the empty
 * text, wait view, filter button label and point total from that state. Each request field holds
 * at most one pending request, because the previous one is cancelled before a new one is stored.
 * Click handlers read a position from the view tag and index it into visibleItems, so that list
 * must match what the adapter shows.
 */
package es.raldalin.bicing.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.ApiClient;
import es.raldalin.bicing.model.ShopFilter;
import es.raldalin.bicing.model.ShopItem;
import es.raldalin.bicing.model.TipData;
import es.raldalin.bicing.model.UserData;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;

import java.util.ArrayList;
import java.util.IllegalFormatConversionException;

public class ShopActivity extends FragmentActivity {
	static final String TAG = ShopActivity.class.getSimpleName();

	private View waitView;
	private TextView emptyTextView;
	private Button filterButton;
	private TextView userPointsTextView;
	private ExpandableListView expandableList;
	private ShopAdapter adapter;

	/**
	 * List the adapter shows and click tags index into; it may be the same object as items.
	 */
	ArrayList<ShopItem> visibleItems;
	ArrayList<ShopItem> items;
	/**
	 * Pending network requests; each one is cancelled before a replacement is stored.
	 */
	com.android.volley.Request purchaseRequest, itemsRequest;
	ArrayList<ShopFilter> filters;
	com.android.volley.Request filtersRequest;
	/**
	 * -1 means no filter; any other value is used as an index into filters.
	 */
	int selectedFilter;

	// Shows a wait dialog and sends the activation request for the item
	final void activateShopItem(ShopItem shopItem) {
		LocalizedStrings localized = LocalizedStrings.getInstance();
		View waitDialogView = getLayoutInflater().inflate(R.layout.waitshoptransaction, null);
		((TextView) waitDialogView.findViewById(R.id.waitTransactionText)).setText(localized.getString(this, "shop_transaction_wait_title"));
		AlertDialog waitDialog = DialogUtils.createBuilder(this).setTitle(null).setView(waitDialogView).create();
		waitDialog.show();

		// Only one purchase request is kept. An earlier one is passed to cancel() before the field is
		// replaced.
		if (this.purchaseRequest != null) {
			this.purchaseRequest.cancel();
		}
		this.purchaseRequest = ApiClient.getInstance(this).purchaseShopItem(shopItem.getId(), new PurchaseResponseListener(this, waitDialog, localized), new PurchaseErrorListener(this, localized));
	}

	/**
	 * Empty text shows only when visibleItems is loaded and has no entries, and the wait view
	 * hides only when both visibleItems and filters are non-null. For example, zero items loaded
	 * while filters are still null shows both the empty text and the wait view.
	 */
	final void refreshViews() {
		this.emptyTextView.setVisibility(this.visibleItems != null && this.visibleItems.size() <= 0 ? View.VISIBLE : View.GONE);
		this.waitView.setVisibility((this.visibleItems != null && this.filters != null) ? View.GONE : View.VISIBLE);

		this.adapter.notifyDataSetChanged();
		LocalizedStrings localized = LocalizedStrings.getInstance();

		// An index out of range, or filters still loading, falls back to the short no-filter label.
		String selectedFilterName = this.selectedFilter >= 0 && this.filters != null && this.selectedFilter < this.filters.size() ? this.filters.get(this.selectedFilter).getName() : localized.getString(this, "shop_filters_nofilter_short");
		try {
			// A format string whose conversion does not accept the String argument throws here,
			// and the button then keeps its previous label.
			this.filterButton.setText(String.format(localized.getString(this, "shop_filter_title_short_format"), selectedFilterName));
		} catch (IllegalFormatConversionException e) {
			// noop
		}

		UserData userData = ApiClient.getInstance(this).getUserData();
		// Without user data, an empty string takes the place of the points value.
		this.userPointsTextView.setText(String.format(localized.getString(this, "shop_totalpoints_format"), userData != null ? userData.getPoints() : ""));
	}

	/**
	 * Keeps, in their original order, the items whose category list holds an id equal to the
	 * selected filter's id. For example, with filter id "3", an item with categories ["1","3"] is
	 * kept and one with ["2"] is dropped.
	 */
	final void filterItems() {
		if (this.selectedFilter < 0 || this.items == null || this.filters == null) {
			// With no filter (or filters still loading), visibleItems is the same list object as
			// items, not a copy. With items null, both stay null.
			this.visibleItems = this.items;
		} else {
			// Requires selectedFilter to be below filters.size(); this method does no range check
			// of its own.
			String filterId = this.filters.get(this.selectedFilter).getId();
			this.visibleItems = new ArrayList<ShopItem>();
			for (int i = 0; i < this.items.size(); ++i) {
				ShopItem shopItem = this.items.get(i);
				ArrayList<String> categories = shopItem.getCategories();
				boolean contains = false;
				for (int k = 0; !contains && k < categories.size(); ++k) {
					if (categories.get(k).equals(filterId)) {
						contains = true;
					}
				}
				if (contains) {
					this.visibleItems.add(shopItem);
				}
			}
		}
	}

	/**
	 * Clearing items before filterItems also sets visibleItems to null, so refreshViews shows the
	 * wait view and hides the empty text until both requests have answered.
	 */
	private void loadData() {
		this.items = null;
		filterItems();
		this.filters = null;
		refreshViews();

		if (this.itemsRequest != null) {
			this.itemsRequest.cancel();
		}
		this.itemsRequest = ApiClient.getInstance(this).getShopItems(new ItemsResponseListener(this), new ItemsErrorListener(this));
		if (this.filtersRequest != null) {
			this.filtersRequest.cancel();
		}
		this.filtersRequest = ApiClient.getInstance(this).getShopFilters(new FiltersResponseListener(this), new FiltersErrorListener(this));
	}

	/**
	 * The tag is a position in visibleItems. The message shows the price and the points left after
	 * buying, e.g. 100 points and a price of 30 give 70. User data must already be loaded.
	 * Confirming hands the item to ActivateClickListener.
	 */
	public void onClickActivate(View v) {
		int pos = (Integer) v.getTag();

		ShopItem shopItem = this.visibleItems.get(pos);
		UserData userData = ApiClient.getInstance(this).getUserData();

		LocalizedStrings localized = LocalizedStrings.getInstance();
		String activationMessage = String.format(localized.getString(this, "shopitem_buydescription_available_format"), shopItem.getPrice(), userData.getPoints() - shopItem.getPrice());

		DialogUtils.createBuilder(this)
		           .setTitle(localized.getString(this, "shop_buyconfirmation_title"))
		           .setMessage(activationMessage)
		           .setPositiveButton(localized.getString(this, "shopitem_activate"), new ActivateClickListener(this, shopItem))
		           .setNegativeButton(localized.getString(this, "dialog_cancel"), null)
		           .create()
		           .show();
	}

	/**
	 * Does nothing until filters have loaded. Row 0 is the no-filter choice and filter i appears
	 * at row i+1, which is why the capacity is one more than the filter count.
	 */
	public void onClickFilter(final View v) {
		if (this.filters != null) {
			int capacity = 1 + this.filters.size();

			LocalizedStrings localized = LocalizedStrings.getInstance();
			ArrayList<CharSequence> list = new ArrayList<CharSequence>(capacity);
			list.add(localized.getString(this, "shop_filters_nofilter"));
			for (int i = 0; i < this.filters.size(); ++i) {
				list.add(this.filters.get(i).getName());
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(localized.getString(this, "shop_filters_title"))
			       .setItems(list.toArray(new CharSequence[list.size()]), new FilterSelectListener(this));
			builder.create().show();
		}
	}

	public void onClickPurchases(View v) {
		Intent intent = new Intent(this, PurchasedActivity.class);
		startActivity(intent);
	}

	/**
	 * Tapping an expanded group collapses it. Otherwise every other group is collapsed and the
	 * tapped one is expanded with animation, so at most one group stays open. A null view gives
	 * -1, and the final step then expands nothing.
	 */
	public void onClickShopItem(View v) {
		int groupPos = v != null ? (Integer) v.getTag() : -1;

		if (this.expandableList.isGroupExpanded(groupPos)) {
			this.expandableList.collapseGroup(groupPos);
		} else {
			int i = 0, count = this.adapter.getGroupCount();
			for (; i < count; ++i) {
				if (i != groupPos) {
					this.expandableList.collapseGroup(i);
				}
			}
			if (groupPos >= 0) {
				this.expandableList.expandGroup(groupPos, true);
			}
		}
	}

	/**
	 * The tag is a position in visibleItems; the item's conditions text is shown unchanged in an
	 * OK-only dialog.
	 */
	public void onClickShopItemConditions(View v) {

		int pos = (Integer) v.getTag();

		ShopItem shopItem = this.visibleItems.get(pos);
		LocalizedStrings localized = LocalizedStrings.getInstance();
		String conditions = shopItem.getConditions();
		DialogUtils.createBuilder(this)
		           .setTitle(localized.getString(this, "shop_itemconditions_title"))
		           .setMessage(conditions)
		           .setPositiveButton(localized.getString(this, "dialog_ok"), null)
		           .create()
		           .show();
	}

	public void onClickShopItemsRefresh(View v) {
		loadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_activity);

		AnalyticsTracker.getInstance().trackScreen("/shop");

		// No filter is selected at first.
		this.selectedFilter = -1;

		// Every view and the adapter must be set before loadData, because loadData calls
		// refreshViews, which uses them all.
		this.waitView = findViewById(R.id.waitView);
		this.expandableList = (ExpandableListView) findViewById(R.id.challengesListView);
		this.adapter = new ShopAdapter(this);
		this.expandableList.setAdapter(this.adapter);
		this.expandableList.setDividerHeight(DialogUtils.dpToPx(this, -10));

		this.emptyTextView = (TextView) findViewById(R.id.emptyTextView);
		this.filterButton = (Button) findViewById(R.id.filterButton);
		this.userPointsTextView = (TextView) findViewById(R.id.userPointsTextView);

		loadData();

		LocalizedStrings localized = LocalizedStrings.getInstance();

		((TextView) findViewById(R.id.headerTextView)).setText(localized.getString(this, "shop_title"));
		this.emptyTextView.setText(localized.getString(this, "shop_empty"));
		((Button) findViewById(R.id.purchasedButton)).setText(localized.getString(this, "shop_purchased_action"));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag defaults to true and is stored as false before the tip is added, so the tip
		// appears on the first launch only.
		if (prefs.getBoolean("shoptip20170220", true)) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("shoptip20170220", false);
			edit.apply();

			TipData[] tipDataArray = { new TipData("shoptip0_title", "shoptip0_description", R.drawable.tip_shop) };

			android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
			// Skips the add when a fragment with this tag already exists, for example one the
			// fragment manager restored after the activity was recreated.
			if (fm.findFragmentByTag("tipsFragment") == null) {
				android.support.v4.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.add(android.R.id.content, TipFragment.newInstance(tipDataArray), "tipsFragment");
				fragmentTransaction.commit();
			}
		}
	}

	/**
	 * Removes the tip fragment by the tag it was added under; does nothing if it is already gone.
	 */
	public void onTipClose(View v) {
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

		Fragment tipFragment = fm.findFragmentByTag("tipsFragment");
		if (tipFragment != null) {
			android.support.v4.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.remove(tipFragment);
			fragmentTransaction.commit();
		}

	}
}
