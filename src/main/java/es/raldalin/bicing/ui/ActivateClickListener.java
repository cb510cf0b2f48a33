/*
 * Binds one shop item to the confirmation dialog's button, so a click calls
 * ShopActivity.activateShopItem with that item. which is ignored, so any button this is set on
 * buys.
 */
package es.raldalin.bicing.ui;

import android.content.DialogInterface;

import es.raldalin.bicing.model.ShopItem;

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
