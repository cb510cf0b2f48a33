/*
 * Lists the session's stations, filtered by favorites and by station type, with bikes or free
 * slots and the distance from the last known location, nearest first. refreshFragment rebuilds the
 * rows from BicingSession and LocationHelper. It runs on resume, on every toggle and whenever a
 * session load starts or ends (onLoadingChanged). The toggle handlers only flip state and then
 * call it. While a load or a location request is pending, a spinner replaces the update or GPS
 * button.
 */
package es.raldalin.bicing.ui;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.BicingSession;
import es.raldalin.bicing.data.LoadingListener;
import es.raldalin.bicing.model.Station;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;
import es.raldalin.bicing.utils.LocationHelper;
import es.raldalin.bicing.utils.Refreshable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The drawer's station list (or favorites only): bikes or free slots and the distance of each
 * station, nearest first; a row opens the station (DrawerActivity.onClickDetail).
 */
public class StationListActivity extends Fragment implements LoadingListener, Refreshable {
	/**
	 * Set from the arguments in onCreateView, so newInstance is the way to create this fragment.
	 */
	private boolean onlyFavorites;
	/**
	 * true shows bikes per station, false shows free slots.
	 */
	private boolean bikeMode = true;
	/**
	 * One of the Constants STATION_FILTER values, cycled by onClickType.
	 */
	private int stationFilter = Constants.STATION_FILTER_ALL;
	private View view;
	private ListView list;

	public static StationListActivity newInstance(boolean onlyFavorites) {
		StationListActivity fragment = new StationListActivity();
		Bundle args = new Bundle();
		args.putBoolean("onlyFavorites", onlyFavorites);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		onlyFavorites = getArguments().getBoolean("onlyFavorites");
		view = inflater.inflate(R.layout.stationlist_fragment, container, false);
		list = (ListView) view.findViewById(R.id.list);
		((TextView) view.findViewById(R.id.listTopBar)).setText(LocalizedStrings.getInstance().get(getActivity(), onlyFavorites ? "favorites_title" : "station_list_title"));
		// Both spinners start hidden, with their buttons shown.
		setLoading(R.id.updateStationsWaitProgressBar, R.id.update, false);
		setLoading(R.id.updateLocationWaitProgressBar, R.id.gps, false);
		AnalyticsTracker.getInstance().trackScreen(onlyFavorites ? "/favoritesList" : "/stationList");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshFragment();
		// Checked after the rebuild, so the hint reflects the current favorites; list.getCount()
		// is the number of filtered rows.
		if (onlyFavorites && list.getCount() == 0) {
			Toast.makeText(getActivity(), LocalizedStrings.getInstance().get(getActivity(), "favorites_emptylist"), Toast.LENGTH_LONG).show();
		}
	}

	/** Rebuilds the rows from the session's stations and the last location. */
	@Override
	public void refreshFragment() {
		// Any rebuild ends the location wait, including rebuilds from toggles or a session load,
		// not only a new fix.
		setLoading(R.id.updateLocationWaitProgressBar, R.id.gps, false);
		// Null before any fix; it is passed to setDistance unchanged.
		final Location location = LocationHelper.getInstance().getLastLocation();
		ArrayList<Station> shown = new ArrayList<Station>();
		for (Station station : BicingSession.getInstance().getStations()) {
			boolean electric = station.isElectric();
			// A station stays when it passes both the favorites check and the type filter: ALL
			// keeps every station, MANUAL only non-electric ones and ELECTRIC only electric ones.
			if ((!onlyFavorites || station.isFavorite()) && (stationFilter == Constants.STATION_FILTER_ALL
					|| (stationFilter == Constants.STATION_FILTER_MANUAL && !electric)
					|| (stationFilter == Constants.STATION_FILTER_ELECTRIC && electric))) {
				// Distances are recomputed on every refresh, on the shared Station objects, before
				// the sort reads them.
				station.setDistance(location);
				shown.add(station);
			}
		}
		Collections.sort(shown, new Comparator<Station>() {
			@Override
			public int compare(Station a, Station b) {
				// Ascending distance: a station at 120 m comes before one at 800 m.
				return Float.compare(a.getDistance(), b.getDistance());
			}
		});
		// A new adapter on each refresh. The layout id 0 is never used, because getView inflates
		// program_station_item itself.
		list.setAdapter(new ArrayAdapter<Station>(getActivity(), 0, shown) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null) {
					row = LayoutInflater.from(getContext()).inflate(R.layout.program_station_item, parent, false);
				}
				Station station = getItem(position);
				// The Station is kept as the row's tag, so a handler given the row view can find
				// its station.
				row.setTag(station);
				// A closed station shows the closed text instead of a count. A distance of 432.6
				// shows as 433 with the meters label, while 15000 or more shows "-".
				LocalizedStrings ls = LocalizedStrings.getInstance();
				((TextView) row.findViewById(R.id.stationName)).setText(station.getName());
				((TextView) row.findViewById(R.id.stationItems)).setText(station.isOpen()
						? (bikeMode ? station.getBikes() + " " + ls.get(getContext(), "station_list_bikes") : station.getSlots() + " " + ls.get(getContext(), "station_list_slots"))
						: ls.get(getContext(), "map_footer_stationclosed"));
				((ImageView) row.findViewById(R.id.stationIcon)).setImageResource(bikeMode ? R.drawable.list_icon_bike : R.drawable.list_icon_parking);
				((TextView) row.findViewById(R.id.stationDistance)).setText(station.getDistance() < 15000
						? Math.round(station.getDistance()) + " " + ls.get(getContext(), "station_list_meters") : "-");
				return row;
			}
		});
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		// Spinner only while the session loads; the rows are rebuilt both when a load starts and
		// when it ends.
		setLoading(R.id.updateStationsWaitProgressBar, R.id.update, isLoading);
		refreshFragment();
	}

	private void setLoading(int progressId, int buttonId, boolean loading) {
		// The spinner becomes GONE but the button only INVISIBLE, so the button keeps its space
		// and the bar does not shift.
		view.findViewById(progressId).setVisibility(loading ? View.VISIBLE : View.GONE);
		view.findViewById(buttonId).setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}

	private void showToast(String key) {
		Toast.makeText(getActivity(), LocalizedStrings.getInstance().get(getActivity(), key), Toast.LENGTH_SHORT).show();
	}

	public void onClickBikesSlots(View v) {
		// Only changes what the rows and the button show; the filtered set of stations stays the
		// same.
		bikeMode = !bikeMode;
		((ImageButton) view.findViewById(R.id.bikesSlotsButton)).setImageResource(bikeMode ? R.drawable.list_icon_bike : R.drawable.list_icon_parking);
		showToast(bikeMode ? "map_toast_bikemode_bikes" : "map_toast_bikemode_slots");
		refreshFragment();
	}

	/** Cycles all, only manual, only electric. */
	public void onClickType(View v) {
		int icon;
		String key;
		// Any value other than ALL or MANUAL falls back to ALL.
		if (stationFilter == Constants.STATION_FILTER_ALL) {
			stationFilter = Constants.STATION_FILTER_MANUAL;
			icon = R.drawable.map_stationtype_manual;
			key = "map_toast_stationmode_onlymanual";
		} else if (stationFilter == Constants.STATION_FILTER_MANUAL) {
			stationFilter = Constants.STATION_FILTER_ELECTRIC;
			icon = R.drawable.map_stationtype_electric;
			key = "map_toast_stationmode_onlyelectric";
		} else {
			stationFilter = Constants.STATION_FILTER_ALL;
			icon = R.drawable.map_stationtype_all;
			key = "map_toast_stationmode_all";
		}
		((ImageButton) view.findViewById(R.id.bikeTypeButton)).setImageResource(icon);
		showToast(key);
		refreshFragment();
	}

	/** The spinner stays until the session's load ends (onLoadingChanged). */
	public void onClickUpdateData(View v) {
		setLoading(R.id.updateStationsWaitProgressBar, R.id.update, true);
		BicingSession.getInstance().updateStations(getActivity());
	}

	/** The spinner stays until a location arrives (refreshFragment). */
	public void onClickUpdateLocation(View v) {
		setLoading(R.id.updateLocationWaitProgressBar, R.id.gps, true);
		LocationHelper.getInstance().startLocationUpdates(getActivity());
		// A fix already held is shown at once, and that rebuild also hides the GPS spinner.
		if (LocationHelper.getInstance().getLastLocation() != null) {
			refreshFragment();
		}
	}
}
