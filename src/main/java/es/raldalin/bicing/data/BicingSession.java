/*
 * Keeps the stations last loaded from the server as a list and as a map by id, the time of that
 * load, and the planned route, all in one shared instance. A load starts from init, refresh or
 * updateStations. On success, the favorites stored in the "FavoritesFile" preferences mark the
 * matching stations, both collections are replaced whole, and the time is recorded. Load results
 * go to the caller activity when one was given, otherwise to the activity set by setActivity;
 * route results go only to their caller.
 */
package es.raldalin.bicing.data;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import es.raldalin.bicing.model.Route;
import es.raldalin.bicing.model.Station;

/**
 * The program's station data: the stations loaded from the server (as a list and by id), when
 * they were loaded, the user's favorites (FavoritesFile) and the route last planned. The resumed
 * screen is told when a load or a route request ends.
 */
public class BicingSession {
	private static BicingSession instance;

	/**
	 * The application context. It must be set before a load answers, because favorites() reads the
	 * preferences through it.
	 */
	private Context context;
	/**
	 * Set by setActivity; the fallback target for loads started without a caller.
	 */
	private Activity activity;
	private ArrayList<Station> stations = new ArrayList<Station>();
	private Map<String, Station> stationMap = new HashMap<String, Station>();
	private Date lastUpdate;
	private Route route;

	public static synchronized BicingSession getInstance() {
		if (instance == null) {
			instance = new BicingSession();
		}
		return instance;
	}

	/** Keeps the application context and loads the stations. */
	public void init(Context context) {
		this.context = context.getApplicationContext();
		loadStations(null);
	}

	/** The screen shown now (null when it pauses). */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ArrayList<Station> getStations() {
		return stations;
	}

	public Map<String, Station> getStationMap() {
		return stationMap;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	/** Loads the stations again; the resumed screen is told when it ends. */
	public void refresh() {
		loadStations(null);
	}

	/** Loads the stations again; the activity is told when it ends. */
	public void updateStations(Activity activity) {
		loadStations(activity);
	}

	private void loadStations(final Activity caller) {
		// Uses the first non-null of caller, context and activity. With none, the load is skipped
		// and no screen is told.
		Context c = caller != null ? caller : context != null ? context : activity;
		if (c == null) {
			return;
		}
		// Gives favorites() a context when the answer arrives, even if init was never called.
		if (context == null) {
			context = c.getApplicationContext();
		}
		ApiClient.getInstance(c).getStations(new Response.Listener<ArrayList<Station>>() {
			@Override
			public void onResponse(ArrayList<Station> loaded) {
				// Favorites are stored as one comma-separated string of station ids; e.g. "12,40"
				// marks stations 12 and 40.
				List<String> favorites = Arrays.asList(favorites());
				Map<String, Station> map = new HashMap<String, Station>();
				for (Station station : loaded) {
					station.setFavorite(favorites.contains(station.getId()));
					map.put(station.getId(), station);
				}
				// A new list and map are assigned rather than filled in, so anyone holding the old
				// list keeps it unchanged.
				stations = loaded;
				stationMap = map;
				lastUpdate = new Date();
				loadEnded(caller, false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadEnded(caller, true);
			}
		});
	}

	private String[] favorites() {
		return context.getSharedPreferences("FavoritesFile", Context.MODE_PRIVATE).getString("favorites", "").split(",");
	}

	private void loadEnded(Activity caller, boolean failed) {
		// onLoadingChanged(false) runs after success and failure alike. The error dialog appears
		// only after a failure, and only when the screen is not finishing.
		Activity target = caller != null ? caller : activity;
		if (target instanceof LoadingListener) {
			((LoadingListener) target).onLoadingChanged(false);
		}
		if (failed && target != null && !target.isFinishing()) {
			ErrorHandler.showGenericError(target);
		}
	}

	/**
	 * Plans a route between the two markers; a station id given for an end is used as its station.
	 * stopType: 1 manual, 2 electric, 3 all. The activity gets the route (null when the server
	 * could not be reached).
	 */
	public void requestRoute(final Activity caller, Marker origin, Marker destination, String originStationId,
			String destinationStationId, int stopType) {
		LatLng from = origin.getPosition();
		LatLng to = destination.getPosition();
		ApiClient.getInstance(caller).requestRoute(from.latitude, from.longitude, to.latitude, to.longitude,
				originStationId, destinationStationId, stopType, new Response.Listener<Route>() {
			@Override
			public void onResponse(Route planned) {
				routeEnded(caller, planned);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				routeEnded(caller, null);
			}
		});
	}

	private void routeEnded(Activity caller, Route planned) {
		// A caller that does not implement StationDataListener, or that is finishing, gets
		// nothing.
		if (caller instanceof StationDataListener && !caller.isFinishing()) {
			((StationDataListener) caller).onStationDataUpdated(planned);
		}
	}

	/** The route that the route list shows. */
	public void setRoute(Route route) {
		this.route = route;
	}

	public Route getRoute() {
		return route;
	}

	public void clearRoute() {
		route = null;
	}
}
