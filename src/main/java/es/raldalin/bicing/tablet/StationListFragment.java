/*
 * Lists every station from BicingManager in the left pane and keeps the list current. The list is
 * rebuilt with a fresh Rows adapter on resume, after a successful load and on a location update,
 * each time keeping the scroll position; a failed load shows the error dialog. A row click goes to
 * the activity's showStationById. The favorite box stores its state through FavoritesManager,
 * using the Station kept in the view's tag.
 */
package es.raldalin.bicing.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import es.raldalin.bicing.BicingManager;
import es.raldalin.bicing.ErrorDialogs;
import es.raldalin.bicing.FavoritesManager;
import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.LoadingListener;
import es.raldalin.bicing.LocationTracker;
import es.raldalin.bicing.R;
import es.raldalin.bicing.Station;
import es.raldalin.bicing.StationListUpdateListener;

/**
 * Station list in the left pane: each loaded station with its bikes, free slots, distance and
 * favorite mark. A tapped row shows the station on the map; its detail button (activity's
 * onClickDetail) opens the station screen.
 */
public class StationListFragment extends PaneFragment implements LoadingListener, StationListUpdateListener, AdapterView.OnItemClickListener
{
	/**
	 * The inflated layout root is the ListView itself; the field is null until onCreateView.
	 */
	private ListView list;

	public StationListFragment()
	{
		super("station_list_title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		list = (ListView) inflater.inflate(R.layout.tablet_stationlist, container, false);
		list.setOnItemClickListener(this);
		return list;
	}

	/** Rebuilt on every resume, so favorites changed on the station screen show up. */
	@Override
	void setLabels(View view, Activity activity, LanguageManager lm)
	{
		refreshList();
	}

	/** A new adapter keeps the scroll position, as on the phone's list. */
	private void refreshList()
	{
		// The first visible row's position and pixel offset are read before the adapter changes.
		// For example, row 12 scrolled 30 px up gives index 12 and top -30, and
		// setSelectionFromTop puts it back exactly.
		int index = list.getFirstVisiblePosition();
		View first = list.getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int top = first == null ? 0 : first.getTop();
		list.setAdapter(new Rows(BicingManager.getInstance().getStations()));
		list.setSelectionFromTop(index, top);
	}

	/** true rebuilds the list, false shows the error dialog. */
	@Override
	public void onLoadingChanged(boolean succeeded)
	{
		// Callbacks can arrive while the pane has no view, such as in the back stack; then list
		// may be null or stale, so nothing is done.
		if (getView() == null) return;
		if (succeeded) refreshList();
		else ErrorDialogs.showError(getActivity());
	}

	@Override
	public void onLocationUpdated()
	{
		if (getView() != null) refreshList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		((BicingActivity) getActivity()).showStationById(((Station) parent.getItemAtPosition(position)).getId());
	}

	/** The row's favorite box was tapped: its state is stored for the station in its tag. */
	public void onClickFavorite(View view)
	{
		// getView sets the tag on every bind, so it always names the station the row shows now,
		// even after the row is recycled.
		FavoritesManager.setFavorite(getActivity(), ((Station) view.getTag()).getId(), ((CheckBox) view).isChecked());
	}

	private class Rows extends BaseAdapter
	{
		private final ArrayList<Station> stations;

		Rows(ArrayList<Station> stations) { this.stations = stations; }

		@Override public int getCount() { return stations.size(); }
		@Override public Object getItem(int position) { return stations.get(position); }
		@Override public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			Activity activity = getActivity();
			// Rows are recycled, so every field below is set each time and no value is left over
			// from the previous station.
			if (view == null) view = LayoutInflater.from(activity).inflate(R.layout.tablet_stationlist_item, parent, false);
			Station station = stations.get(position);
			LanguageManager lm = LanguageManager.getInstance();
			int bikes = station.getBikes();
			// Icons are red at 0, orange below 5 and green from 5; for example, 3 bikes and 12
			// slots give an orange bike and a green parking icon. The distance stays blank until
			// LocationTracker has a location.
			int slots = station.getSlots();
			((TextView) view.findViewById(R.id.stationName)).setText(station.getName());
			((TextView) view.findViewById(R.id.bikesValue)).setText(bikes + " " + lm.getString(activity, "station_list_bikes"));
			((TextView) view.findViewById(R.id.slotsValue)).setText(slots + " " + lm.getString(activity, "station_list_slots"));
			((ImageView) view.findViewById(R.id.bikesIcon)).setImageResource(bikes == 0 ? R.drawable.tablet_ic_bike_red
				: bikes < 5 ? R.drawable.tablet_ic_bike_orange : R.drawable.tablet_ic_bike_green);
			((ImageView) view.findViewById(R.id.parkingIcon)).setImageResource(slots == 0 ? R.drawable.tablet_ic_parking_red
				: slots < 5 ? R.drawable.tablet_ic_parking_orange : R.drawable.tablet_ic_parking_green);
			((TextView) view.findViewById(R.id.stationDistance)).setText(LocationTracker.getInstance().getLastLocation() != null
				? Math.round(station.getDistance()) + " " + lm.getString(activity, "station_list_meters") : "");
			CheckBox favorite = (CheckBox) view.findViewById(R.id.favoriteCheckBox);
			favorite.setChecked(station.isFavorite());
			// The favorite box and the detail button both carry the station, which onClickFavorite
			// and the activity's onClickDetail read back.
			favorite.setTag(station);
			view.findViewById(R.id.detailButton).setTag(station);
			return view;
		}
	}
}
