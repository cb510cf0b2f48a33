/*
 * Handles the search field's editor action. On search, done or a hardware enter key-down, it trims
 * the text, and if anything remains it hides the keyboard and starts a search through MapFragment.
 */
package es.raldalin.bicing;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** The search key (or enter) of the map's search field searches the typed address. */
class SearchActionListener implements TextView.OnEditorActionListener
{
	private final MapFragment fragment;

	SearchActionListener(MapFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
		// Other actions return false so the default handling runs. The accepted ones return true
		// even when the text is empty, which consumes the key.
		if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE && !enter) return false;
		String text = view.getText().toString().trim();
		if (text.length() > 0)
		{
			InputMethodManager keyboard = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
			MapFragment.startSearch(fragment, text);
		}
		return true;
	}
}
