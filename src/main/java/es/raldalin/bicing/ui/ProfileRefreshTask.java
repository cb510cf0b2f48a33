/*
 * Runnable that only calls refreshProfileSection; which thread it runs on depends on where it is
 * posted.
 */
package es.raldalin.bicing.ui;

/**
 * Redraws the drawer's profile rows on the UI thread.
 */
final class ProfileRefreshTask implements Runnable {
	private final DrawerActivity activity;

	ProfileRefreshTask(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshProfileSection();
	}
}
