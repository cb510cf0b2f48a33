/*
 * Editor action listener for LoginActivity's password field that calls onClickLogin for the done
 * or go actions or a hardware enter key.
 */
package es.raldalin.bicing.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done/go key on the password field logs in, as the login button does.
 */
class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	private final LoginActivity activity;

	PasswordEditorActionListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the ACTION_DOWN of enter counts, so one press logs in once rather than on down and
		// up; event can be null, hence the check. Other actions return false for default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
			activity.onClickLogin(v);
			return true;
		}
		return false;
	}
}
