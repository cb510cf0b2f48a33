/*
 * Shows the search field's clear button while the field holds text and hides it when the field is
 * emptied.
 */
package es.raldalin.bicing;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** The clear button of the map's search field shows while the field holds text. */
class SearchTextWatcher implements TextWatcher
{
	private final MapFragment fragment;

	SearchTextWatcher(MapFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s)
	{
		// GONE rather than INVISIBLE, so the hidden button takes no space.
		fragment.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
