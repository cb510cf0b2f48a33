/*
 * A Runnable that shows a one-button notice about a newer version on the drawer activity.
 */
package es.raldalin.bicing.ui;

import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * Tells that a newer version of the app is available.
 */
final class VersionNoticeTask implements Runnable {
	private final DrawerActivity activity;

	VersionNoticeTask(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// No dialog when the activity is finishing, since its window may already be going away.
		if (activity.isFinishing()) {
			return;
		}
		LocalizedStrings ls = LocalizedStrings.getInstance();
		DialogUtils.createBuilder(activity)
				.setTitle(ls.get(activity, "dialog_notice"))
				.setMessage(ls.get(activity, "version_notice_message"))
				.setPositiveButton(ls.get(activity, "dialog_ok"), null)
				.create()
				.show();
	}
}
