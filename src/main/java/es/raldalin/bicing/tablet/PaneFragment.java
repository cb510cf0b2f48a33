/*
 * Subclasses pass a title key to the constructor and implement setLabels. refreshLabels is final,
 * so every pane sets the master title before its own labels.
 */
package es.raldalin.bicing.tablet;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import es.raldalin.bicing.LanguageManager;

/**
 * A fragment of the tablet's left pane: on resume and on a language change (refreshLabels) it sets
 * the master title and its own labels in the current language. One waiting in the back stack has
 * no view and is skipped.
 */
abstract class PaneFragment extends Fragment
{
	private final String titleKey;

	PaneFragment(String titleKey)
	{
		this.titleKey = titleKey;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshLabels();
	}

	public final void refreshLabels()
	{
		View view = getView();
		// getView is null before onCreateView and while the pane sits in the back stack, so
		// setLabels can assume its view exists.
		if (view == null) return;
		Activity activity = getActivity();
		LanguageManager lm = LanguageManager.getInstance();
		((BicingActivity) activity).setMasterTitle(lm.getString(activity, titleKey));
		setLabels(view, activity, lm);
	}

	abstract void setLabels(View view, Activity activity, LanguageManager lm);
}
