/*
 * A Runnable that shows a dialog on the drawer activity with an action that opens the app's store
 * page and a cancel button.
 */
package es.raldalin.bicing.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * Tells that this version is no longer supported and offers the store page of the app.
 */
final class VersionUpdateTask implements Runnable {
	private final DrawerActivity activity;

	VersionUpdateTask(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Skips the dialog when the activity is finishing, as its window may no longer accept one.
		if (activity.isFinishing()) {
			return;
		}
		LocalizedStrings ls = LocalizedStrings.getInstance();
		DialogUtils.createBuilder(activity)
				.setTitle(ls.get(activity, "dialog_notice"))
				.setMessage(ls.get(activity, "version_update_message"))
				.setPositiveButton(ls.get(activity, "version_update_action"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The market scheme with this app's own package name opens its listing in
						// the store app.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNegativeButton(ls.get(activity, "dialog_cancel"), null)
				.create()
				.show();
	}
}
