/*
 * Broadcast receiver that, for any intent it gets, hands the profile redraw to
 * DrawerActivity.runProfileRefresh; it reads neither the context nor the intent.
 */
package es.raldalin.bicing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ApiClient.ACTION_PROFILE_CHANGED and redraws the drawer's profile rows.
 */
final class ProfileChangeReceiver extends BroadcastReceiver {
	private final DrawerActivity activity;

	ProfileChangeReceiver(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DrawerActivity.runProfileRefresh(activity);
	}
}
