/*
 * Shows the user's game totals one page at a time inside a child dock fragment. onViewCreated
 * starts loadStats, which asks ApiClient for the stats, copies each KEYS entry into values and
 * then shows the current page. showPage swaps in a new dock for the chosen index and plays its
 * animation. values, KEYS and FORMATS share one index, and page keeps its position across reloads.
 */
package es.raldalin.bicing.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.ApiClient;
import es.raldalin.bicing.data.ErrorHandler;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * The drawer's game section: the user's totals as dock pages (points, distance, height, calories,
 * CO2), one at a time with left/right; the page shown plays its entrance animation. Refresh loads
 * the totals again; join game opens the game's web page.
 */
public class GameFragment extends Fragment {
	/**
	 * Parallel to FORMATS and values: index i is the JSON key of page i, so all three arrays must
	 * keep the same length and order.
	 */
	private static final String[] KEYS = { "points", "distance", "height", "calories", "co2" };
	private static final String[] FORMATS = { "%.0f", "%.1f", "%.0f", "%.0f", "%.1f" };

	/**
	 * Null until the first successful load; showPage returns early while it is null, so arrow taps
	 * before then do nothing.
	 */
	private float[] values;
	private int page;
	/**
	 * The stats request in flight, or null; loadStats cancels it before starting another so an
	 * older answer is not delivered after a newer one.
	 */
	private Request<JSONObject> request;

	public static GameFragment newInstance() {
		return new GameFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game, container, false);
		LocalizedStrings ls = LocalizedStrings.getInstance();
		((TextView) v.findViewById(R.id.joinGameButton)).setText(ls.get(getActivity(), "game_join"));
		((TextView) v.findViewById(R.id.refreshDockButton)).setText(ls.get(getActivity(), "game_refresh"));
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AnalyticsTracker.getInstance().trackScreen("/game");
		loadStats();
	}

	private void loadStats() {
		getView().findViewById(R.id.dockWaitView).setVisibility(View.VISIBLE);
		if (request != null) {
			request.cancel();
		}
		request = ApiClient.getInstance(getActivity()).getUserStats(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject stats) {
				request = null;
				values = new float[KEYS.length];
				for (int i = 0; i < KEYS.length; i++) {
					// optDouble with a fallback turns a missing or non-numeric key into 0 instead
					// of failing the whole load.
					values[i] = (float) stats.optDouble(KEYS[i], 0);
				}
				// The answer can arrive after the view is destroyed; the values are still kept but
				// no view is touched.
				if (getView() != null) {
					getView().findViewById(R.id.dockWaitView).setVisibility(View.GONE);
					// Reshows the page the user was on, so a refresh does not jump back to the
					// first page.
					showPage(page);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				request = null;
				if (getView() != null) {
					getView().findViewById(R.id.dockWaitView).setVisibility(View.GONE);
					ErrorHandler.showGenericError(getActivity());
				}
			}
		});
	}

	private void showPage(int newPage) {
		if (values == null) {
			return;
		}
		DockCommonDataFragment shown = (DockCommonDataFragment) getChildFragmentManager().findFragmentById(R.id.dockContainer);
		if (shown != null) {
			shown.stopAnimations();
		}
		page = newPage;
		DockCommonDataFragment dock = DockCommonDataFragment.newInstance(page, values[page], FORMATS[page]);
		// commitNow runs the replace at once, so the new dock's view can exist on the next line.
		getChildFragmentManager().beginTransaction().replace(R.id.dockContainer, dock).commitNow();
		if (dock.getView() != null) {
			dock.playEntranceAnimation();
		}
	}

	public void onClickDockProgressLeft(View v) {
		// Clamped: on page 0, left gives max(0, -1) = 0 and rebuilds the same page; on page 4,
		// right gives min(4, 5) = 4.
		showPage(Math.max(0, page - 1));
	}

	public void onClickDockProgressRight(View v) {
		showPage(Math.min(KEYS.length - 1, page + 1));
	}

	public void onClickRefreshDock(View v) {
		loadStats();
	}

	public void onClickJoinGame(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.game_url))));
	}
}
