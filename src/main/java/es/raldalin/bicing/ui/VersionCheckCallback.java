/*
 * Receives the version check result and forwards each outcome to a DrawerActivity static helper: a
 * required update goes to runVersionUpdate, an available one to runVersionNotice.
 */
package es.raldalin.bicing.ui;

import com.teldanor.versioncontrol.control.VersionControl;

/**
 * Shows the dialog that the version file asks for (called off the UI thread).
 */
final class VersionCheckCallback implements VersionControl.Callback {
	private final DrawerActivity activity;

	VersionCheckCallback(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUpdateRequired() {
		DrawerActivity.runVersionUpdate(activity);
	}

	@Override
	public void onUpdateAvailable() {
		DrawerActivity.runVersionNotice(activity);
	}
}
