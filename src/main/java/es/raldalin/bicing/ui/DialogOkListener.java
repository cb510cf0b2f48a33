/*
 * Dismisses the dialog whichever button was pressed; the activity passed in is not kept.
 */
package es.raldalin.bicing.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK on a notice dialog closes it; the screen stays as it is.
 */
class DialogOkListener implements DialogInterface.OnClickListener {
	DialogOkListener(Activity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
