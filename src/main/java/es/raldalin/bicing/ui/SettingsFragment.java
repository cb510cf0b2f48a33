/*
 * Builds the settings screen, keeps its root view in a field so setLabels can relabel it later,
 * and handles taps on its cells. A language tap switches the language in LocalizedStrings and
 * relabels this screen at once; a conditions tap opens ConditionsActivity. Taps on other views do
 * nothing.
 */
package es.raldalin.bicing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * The drawer's settings section: one cell switches the language, one opens the legal conditions.
 */
public class SettingsFragment extends Fragment {
	/**
	 * Set in onCreateView; setLabels reads it, so it must not run before the view is created.
	 */
	private View view;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.settings_fragment, container, false);
		AnalyticsTracker.getInstance().trackScreen("/settings");
		setLabels();
		return view;
	}

	private void setLabels() {
		LocalizedStrings ls = LocalizedStrings.getInstance();
		((TextView) view.findViewById(R.id.listTopBar)).setText(ls.get(getActivity(), "settings_title"));
		((TextView) view.findViewById(R.id.settingsLanguageText)).setText(ls.get(getActivity(), "settings_language"));
		((TextView) view.findViewById(R.id.settingsLanguageValue)).setText(ls.get(getActivity(), "settings_language_value"));
		((TextView) view.findViewById(R.id.settingsConditionsText)).setText(ls.get(getActivity(), "settings_conditions"));
	}

	public void onClickSettingsCell(View v) {
		if (v.getId() == R.id.settingsLanguageCell) {
			LocalizedStrings.getInstance().changeLanguage(getActivity());
			// Needed because the labels are read only once when the view is built; without it the
			// old language would stay on screen.
			setLabels();
		} else if (v.getId() == R.id.settingsConditionsCell) {
			startActivity(new Intent(getActivity(), ConditionsActivity.class));
		}
	}
}
