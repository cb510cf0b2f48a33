/*
 * Builds a list adapter over a snapshot of BicingManager's stations, filtered once in the
 * constructor by favorite mark and by electric type. Each row shows the station's name, its bike
 * or free-slot count with a colored icon, and its distance when LocationTracker has a location.
 */
package es.raldalin.bicing.mobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.raldalin.bicing.BicingManager;
import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.LocationTracker;
import es.raldalin.bicing.R;
import es.raldalin.bicing.Station;
import es.raldalin.bicing.StationFilter;

import java.util.ArrayList;

/**
 * Rows of the station list: the loaded stations of the filter's type (only favorites when asked),
 * each with its bikes (bike mode) or free slots and its distance when a location is known.
 */
public class StationAdapter extends BaseAdapter
{
	private final Activity activity;
	private final boolean bikeMode;
	/**
	 * Filled only once, so later station loads do not appear here; showing them takes a new
	 * adapter.
	 */
	private final ArrayList<Station> stations = new ArrayList<Station>();

	public StationAdapter(Activity activity, boolean bikeMode, StationFilter filter, boolean onlyFavorites)
	{
		this.activity = activity;
		this.bikeMode = bikeMode;
		for (Station station : BicingManager.getInstance().getStations())
		{
			if (onlyFavorites && !station.isFavorite()) continue;
			// onlyManual drops electric stations, onlyElectric keeps only them, and all keeps
			// every station.
			if (filter == StationFilter.onlyManual && station.isElectric()) continue;
			if (filter == StationFilter.onlyElectric && !station.isElectric()) continue;
			stations.add(station);
		}
	}

	@Override public int getCount() { return stations.size(); }
	@Override public Object getItem(int position) { return stations.get(position); }
	/**
	 * The position doubles as the id, so ids stay stable only as long as this adapter's list does.
	 */
	@Override public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// Reuses the recycled row when one is given and inflates a new one only otherwise.
		if (view == null) view = activity.getLayoutInflater().inflate(R.layout.stationlist_item, parent, false);
		Station station = stations.get(position);
		// lm supplies the unit words. The distance text stays empty when no location is known;
		// otherwise the stored distance is rounded, e.g. 412.6 m shows as "413".
		LanguageManager lm = LanguageManager.getInstance();
		// Bike mode counts bikes, any other mode free slots. The icon color follows the count: 0
		// red, 1 to 4 yellow (bikes) or orange (slots), 5 or more green; e.g. 3 slots gives the
		// orange parking icon.
		int count = bikeMode ? station.getBikes() : station.getSlots();
		((TextView) view.findViewById(R.id.stationName)).setText(station.getName());
		((TextView) view.findViewById(R.id.stationValue)).setText(count + " " + lm.getString(activity, bikeMode ? "station_list_bikes" : "station_list_slots"));
		((ImageView) view.findViewById(R.id.stationIcon)).setImageResource(bikeMode
			? (count == 0 ? R.drawable.ic_bike_red : count < 5 ? R.drawable.ic_bike_yellow : R.drawable.ic_bike_green)
			: (count == 0 ? R.drawable.ic_parking_red : count < 5 ? R.drawable.ic_parking_orange : R.drawable.ic_parking_green));
		((TextView) view.findViewById(R.id.stationDistance)).setText(LocationTracker.getInstance().getLastLocation() != null
			? Math.round(station.getDistance()) + " " + lm.getString(activity, "station_list_meters") : "");
		return view;
	}
}
