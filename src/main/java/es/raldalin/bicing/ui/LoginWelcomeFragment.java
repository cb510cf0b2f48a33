/*
 * Shows the welcome text for a user with a basic profile, its labels taken from localized strings,
 * and tracks the screen when the view is built. The OK handler starts UserDataActivity through the
 * host activity rather than the fragment, so the result reaches the host's onActivityResult with
 * request code 1.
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
 * The drawer's welcome for a basic profile: OK opens the registration (the drawer gets request 1
 * and shows the profile on success); cancel opens the side menu.
 */
public class LoginWelcomeFragment extends Fragment {

	public static LoginWelcomeFragment newInstance() {
		return new LoginWelcomeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.loginwelcome_fragment, container, false);
		AnalyticsTracker.getInstance().trackScreen("/gameWelcome");
		LocalizedStrings ls = LocalizedStrings.getInstance();
		((TextView) v.findViewById(R.id.sectionTitleTextView)).setText(ls.get(getActivity(), "viubicing_subtitle"));
		((TextView) v.findViewById(R.id.textTextView)).setText(ls.get(getActivity(), "viubicing_text"));
		((TextView) v.findViewById(R.id.okButton)).setText(ls.get(getActivity(), "viubicing_ok"));
		((TextView) v.findViewById(R.id.cancelButton)).setText(ls.get(getActivity(), "dialog_cancel"));
		return v;
	}

	public void onClickLoginWelcomeOk(View v) {
		Intent i = new Intent(getActivity(), UserDataActivity.class);
		// The showRegister extra set to true is what marks this launch as a registration.
		i.putExtra("showRegister", true);
		getActivity().startActivityForResult(i, 1);
	}
}
