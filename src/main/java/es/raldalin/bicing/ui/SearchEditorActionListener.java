/*
 * Handles any editor action on the map's address field: trims the text and, if anything is left,
 * hides the keyboard and calls searchAddress.
 */
package es.raldalin.bicing.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import es.raldalin.bicing.utils.DialogUtils;

/**
 * The search key of the map's address field starts the address search.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	private final BicingMapFragment fragment;

	SearchEditorActionListener(BicingMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String address = v.getText().toString().trim();
		if (address.length() > 0) {
			DialogUtils.hideKeyboard(fragment.getActivity());
			fragment.searchAddress(address);
		}
		// Always returns true, so blank input is consumed as well and no default action runs.
		return true;
	}
}
