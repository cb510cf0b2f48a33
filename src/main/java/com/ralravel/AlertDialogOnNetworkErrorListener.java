/*
 * Feeds the outcome of AlertMessageService's dialog back into MainActivity's dialogDismissed flag,
 * which MainActivity.onStart reads.
 */
package com.ralravel;

import com.teldanor.versioncontrol.service.AlertMessageService;

public class AlertDialogOnNetworkErrorListener implements AlertMessageService.AlertDialogListener {

    private MainActivity mainActivity;

    AlertDialogOnNetworkErrorListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onFailure(Exception e) {
        this.mainActivity.setDialogDismissed(true);
    }
    
    /**
     * Success sets the flag false, so later onStart calls skip the dialog. Failure and dismissal
     * set it true, so the dialog is requested again.
     */
    @Override
    public void onSuccess(boolean reloaded) {
        this.mainActivity.setDialogDismissed(false);
    }

	@Override
	public void onAlertDialogDismissed() {
		this.mainActivity.setDialogDismissed(true);
	}
}
