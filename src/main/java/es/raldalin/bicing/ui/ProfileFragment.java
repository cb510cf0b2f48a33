/*
 * Builds the profile screen with localized button labels, adds the one-time tip in a child
 * fragment, and fills name, level and points from SessionManager's user on every onResume. Editing
 * goes through the host activity with request code 2 so the host can call refresh; the other
 * buttons start their activities directly. onTipClose removes the tip fragment found by the tag it
 * was added with.
 */
package es.raldalin.bicing.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.SessionManager;
import es.raldalin.bicing.model.TipData;
import es.raldalin.bicing.model.UserData;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * The drawer's profile section for a full profile: name, level and points, and the ways to edit
 * the profile, the challenges, the shop and the statistics. Its tips show on the first visit.
 */
public class ProfileFragment extends Fragment {

	public static ProfileFragment newInstance() {
		return new ProfileFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.profile, container, false);
		LocalizedStrings ls = LocalizedStrings.getInstance();
		((TextView) v.findViewById(R.id.editButton)).setText(ls.get(getActivity(), "profile_edit"));
		((TextView) v.findViewById(R.id.challengesButton)).setText(ls.get(getActivity(), "profile_challenges"));
		((TextView) v.findViewById(R.id.shopButton)).setText(ls.get(getActivity(), "profile_shop"));
		((TextView) v.findViewById(R.id.statisticsButton)).setText(ls.get(getActivity(), "profile_statistics"));
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AnalyticsTracker.getInstance().trackScreen("/profile");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The flag defaults to true and is switched off before the tip is added, so the tip shows
		// only once even if the user leaves without closing it.
		if (prefs.getBoolean("profiletip20170220", true)) {
			prefs.edit().putBoolean("profiletip20170220", false).apply();
			TipData[] tips = { new TipData("profiletip0_title", "profiletip0_description", R.drawable.tip_profile) };
			getChildFragmentManager().beginTransaction().add(R.id.profileTipsContainer, TipFragment.newInstance(tips), "tipsFragment").commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing in onResume picks up a user changed while another screen was on top.
		refresh();
	}

	/** Shows the session's user again (after the profile was edited). */
	public void refresh() {
		UserData user = SessionManager.getInstance(getActivity()).getUser();
		View v = getView();
		// With no user in the session or no view yet, the rows keep whatever they last showed.
		if (user == null || v == null) {
			return;
		}
		LocalizedStrings ls = LocalizedStrings.getInstance();
		// Floored to a whole level, e.g. 3.7 becomes 3, which is shown and also picks the title
		// key game_level3_title; Locale.ENGLISH keeps that key's digits ASCII on any device
		// locale.
		int level = (int) Math.floor(user.getLevel());
		((TextView) v.findViewById(R.id.profileNameTextView)).setText(user.getName());
		((TextView) v.findViewById(R.id.profileLevelTextView)).setText(String.format(ls.get(getActivity(), "profile_level_format"), level,
				ls.get(getActivity(), String.format(Locale.ENGLISH, "game_level%d_title", level))));
		((TextView) v.findViewById(R.id.profilePointsTextView)).setText(String.format(ls.get(getActivity(), "profile_points_format"), user.getPoints()));
	}

	public void onClickEdit(View v) {
		// Request 2: the drawer refreshes this fragment when the edit screen returns.
		getActivity().startActivityForResult(new Intent(getActivity(), UserDataActivity.class), 2);
	}

	public void onClickChallenges(View v) {
		startActivity(new Intent(getActivity(), ChallengesActivity.class));
	}

	public void onClickShop(View v) {
		startActivity(new Intent(getActivity(), ShopActivity.class));
	}

	public void onClickStatistics(View v) {
		startActivity(new Intent(getActivity(), StatsActivity.class));
	}

	public void onTipClose(View v) {
		FragmentManager fm = getChildFragmentManager();
		Fragment tips = fm.findFragmentByTag("tipsFragment");
		if (tips != null) {
			fm.beginTransaction().remove(tips).commit();
		}
	}
}
