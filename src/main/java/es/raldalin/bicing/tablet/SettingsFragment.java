/*
 * Shows the language label and button in the left pane. setLabels relabels both whenever
 * PaneFragment refreshes after a resume or a language change, so a newly chosen language shows at
 * once.
 */
package es.raldalin.bicing.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.R;

/** Settings in the left pane: the language button (handled by the activity). */
public class SettingsFragment extends PaneFragment
{
	public SettingsFragment()
	{
		super("tablet_menu_settings");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.tablet_settings, container, false);
	}

	@Override
	void setLabels(View view, Activity activity, LanguageManager lm)
	{
		((TextView) view.findViewById(R.id.languageLabel)).setText(lm.getString(activity, "tablet_settings_language"));
		((TextView) view.findViewById(R.id.languageButton)).setText(lm.getString(activity, "main_menu_language"));
	}
}
