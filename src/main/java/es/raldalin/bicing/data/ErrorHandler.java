/*
 * Shows a dialog with the localized error title, the generic error message and an OK button that
 * has no listener of its own. LocalizedStrings supplies each text by key.
 */
package es.raldalin.bicing.data;

import android.content.Context;

import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * Tells the user that a request to the server failed.
 */
public class ErrorHandler {

	public static void showGenericError(Context context) {
		LocalizedStrings ls = LocalizedStrings.getInstance();
		DialogUtils.createBuilder(context)
				.setTitle(ls.get(context, "dialog_error"))
				.setMessage(ls.get(context, "error_generic"))
				.setPositiveButton(ls.get(context, "dialog_ok"), null)
				.create()
				.show();
	}
}
