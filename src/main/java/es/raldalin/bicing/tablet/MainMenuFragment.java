/*
 * Builds the tablet's main menu in the left pane and swaps it for the chosen screen. Three buttons
 * use this fragment as their click listener. Each click replaces the menu in
 * R.id.fragmentMainMenuLeft with a new pane fragment under its tag and pushes the change onto the
 * back stack. News and rate only get their labels here.
 */
package es.raldalin.bicing.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.LoadingListener;
import es.raldalin.bicing.R;

/**
 * The tablet's main menu in the left pane. The station list, settings and help replace it there
 * under their tags (back returns to the menu); news and rate are handled by the activity.
 */
public class MainMenuFragment extends PaneFragment implements LoadingListener, View.OnClickListener
{
	public MainMenuFragment()
	{
		super("tablet_menu_title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.tablet_mainmenu, container, false);
		// News and rate get no listener here, which is why onClick treats every id other than the
		// list and settings buttons as help.
		view.findViewById(R.id.stationListButton).setOnClickListener(this);
		view.findViewById(R.id.settingsButton).setOnClickListener(this);
		view.findViewById(R.id.helpButton).setOnClickListener(this);
		return view;
	}

	@Override
	void setLabels(View view, Activity activity, LanguageManager lm)
	{
		((Button) view.findViewById(R.id.stationListButton)).setText(lm.getString(activity, "main_menu_stationlist"));
		((Button) view.findViewById(R.id.settingsButton)).setText(lm.getString(activity, "tablet_menu_settings"));
		((Button) view.findViewById(R.id.helpButton)).setText(lm.getString(activity, "main_menu_help"));
		((Button) view.findViewById(R.id.newsButton)).setText(lm.getString(activity, "info_news"));
		((Button) view.findViewById(R.id.rateButton)).setText(lm.getString(activity, "main_menu_rate"));
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.stationListButton) show(new StationListFragment(), "StationList");
		else if (v.getId() == R.id.settingsButton) show(new SettingsFragment(), "Settings");
		else show(new HelpFragment(), "Help");
	}

	private void show(Fragment fragment, String tag)
	{
		// Each click makes a fresh fragment. addToBackStack(null) lets back pop this replace and
		// bring the menu back, and the menu's onResume then resets the master title.
		getFragmentManager().beginTransaction().replace(R.id.fragmentMainMenuLeft, fragment, tag).addToBackStack(null).commit();
	}

	/** The menu shows no station data. */
	@Override
	public void onLoadingChanged(boolean succeeded) {}
}
