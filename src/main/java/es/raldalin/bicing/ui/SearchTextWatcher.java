/*
 * Text watcher that after every change shows the fragment's clearTextButton while the field holds
 * any character, spaces included, and hides it when the field is empty.
 */
package es.raldalin.bicing.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button of the map's address field while it holds text.
 */
final class SearchTextWatcher implements TextWatcher {
	private final BicingMapFragment fragment;

	SearchTextWatcher(BicingMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// GONE rather than INVISIBLE, so the hidden button takes no space.
		fragment.clearTextButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
