/*
 * Builds the info screen by filling its labels with localized strings and tracking the screen,
 * then answers its buttons. The two phone buttons track an event and open the dialer with a number
 * from resources; the others start the links, news or via/viu help activities. It keeps no state
 * between calls.
 */
package es.raldalin.bicing.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.mobile.LinksActivity;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * The drawer's info section: information and support phones, links, news and the via/viu bicing
 * help.
 */
public class InfoBicingActivity extends Fragment {

	public static InfoBicingActivity newInstance() {
		return new InfoBicingActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_fragment, container, false);
		AnalyticsTracker.getInstance().trackScreen("/infobicing");
		LocalizedStrings ls = LocalizedStrings.getInstance();
		// ids and keys are parallel: ids[i] gets the localized text for keys[i], so both arrays
		// must keep the same length and order.
		int[] ids = {R.id.listTopBar, R.id.descriptionLabel, R.id.infoDescription, R.id.infoNumber, R.id.supportDescription,
				R.id.supportNumber, R.id.newsButton, R.id.linksButton, R.id.viaBicingButton, R.id.viuBicingButton};
		String[] keys = {"info_title", "info_head", "info_row1", "info_row2", "info_row3", "info_row4", "info_news",
				"info_links", "info_viabicing", "info_viubicing"};
		for (int i = 0; i < ids.length; i++) {
			((TextView) view.findViewById(ids[i])).setText(ls.get(getActivity(), keys[i]));
		}
		return view;
	}

	/** ACTION_DIAL fills in the number; the user still confirms the call. */
	private void dialNumber(String number) {
		// Without an app for ACTION_DIAL the start throws ActivityNotFoundException, which is
		// caught so the tap simply does nothing.
		try {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		} catch (ActivityNotFoundException e) {
			// no dialer
		}
	}

	public void onClickCallInfo(View v) {
		// The event is tracked before dialing, so it counts taps even when no dialer opens.
		AnalyticsTracker.getInstance().trackEvent("infobicing", "call", "information");
		dialNumber(getString(R.string.info_phone));
	}

	public void onClickCallSupport(View v) {
		AnalyticsTracker.getInstance().trackEvent("infobicing", "call", "support");
		dialNumber(getString(R.string.support_phone));
	}

	public void onClickLinks(View v) {
		startActivity(new Intent(getActivity(), LinksActivity.class));
	}

	public void onClickNews(View v) {
		startActivity(new Intent(getActivity(), NewsActivity.class));
	}

	/** The via bicing button opens the route help, the viu bicing one the game help. */
	public void onClickViubicing(View v) {
		startActivity(new Intent(getActivity(), v.getId() == R.id.viaBicingButton ? InfoViaBicingActivity.class : InfoViuBicingActivity.class));
	}
}
