/*
 * Static helpers with no state: both builder methods return a plain AlertDialog.Builder, dpToPx
 * converts with the device's display metrics, and hideKeyboard closes the soft keyboard for the
 * focused view.
 */
package es.raldalin.bicing.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers shared by the screens: dialog builders, dp to pixels and hiding the keyboard.
 */
public class DialogUtils {

	public static AlertDialog.Builder createBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	public static AlertDialog.Builder createDialogBuilder(Context context) {
		return createBuilder(context);
	}

	public static int dpToPx(Context context, int dp) {
		// Rounded to whole pixels: 40 dp at density 2.0 gives 80 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// Without a focused view there is no window token, so nothing is hidden.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
