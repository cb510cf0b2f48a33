/*
 * Singleton cache of the station list and the current route, filled by background HTTP GETs whose
 * results come back on the main thread. updateStations and requestRoute each start a thread that
 * downloads and parses JSON, then post to mainHandler. That posted step swaps in the new data and
 * notifies the front activity, or the asking one if none is in front. Station data is replaced
 * only in that posted runnable. initialize must set context before any request, because baseUrl
 * reads it.
 */
package es.raldalin.bicing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the stations and the current route, loads them from the server (base URL: the
 * bicing_api_base_url setting) and tells the screen in front (or the asking one) when they
 * arrive: LoadingListener for stations, RouteListener for routes.
 */
public class BicingManager
{
	/** Stations older than this are reloaded when a screen comes back. */
	static final long MAX_AGE_MILLIS = 5 * 60 * 1000L;

	private static BicingManager instance;

	/**
	 * Brings worker results back to the main looper, so the loading flag, the station fields and
	 * the listeners are touched on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Application context, null until initialize runs. setCurrentActivity and restart treat null
	 * as meaning that no load has started yet.
	 */
	private Context context;
	private Activity currentActivity;
	/**
	 * setStations replaces this list and the map together with new objects and never edits them in
	 * place, so a caller holding the old list keeps it unchanged.
	 */
	private ArrayList<Station> stations = new ArrayList<Station>();
	private Map<String, Station> stationMap = new HashMap<String, Station>();
	private Date lastUpdate;
	/**
	 * Time of the last successful load, 0 before one. So the first restart after a failed first
	 * load always reloads, since the current time minus 0 exceeds MAX_AGE_MILLIS.
	 */
	private long lastLoad;
	/**
	 * Prevents overlapping station loads. It is set here and cleared in the posted result, so an
	 * updateStations call while a load is running is dropped, and its activity is not told
	 * anything.
	 */
	private boolean loading;
	private Route route;

	public static synchronized BicingManager getInstance()
	{
		if (instance == null) instance = new BicingManager();
		return instance;
	}

	/** Starts the first station load. */
	public void initialize(Activity activity)
	{
		context = activity.getApplicationContext();
		updateStations(activity);
	}

	/**
	 * The screen in front, null while none is. A screen opened without the splash starts the
	 * first station load here.
	 */
	public void setCurrentActivity(Activity activity)
	{
		currentActivity = activity;
		// Only the first non-null activity starts the load. Later activities just become the
		// notification target.
		if (activity != null && context == null) initialize(activity);
	}

	public Activity getCurrentActivity() { return currentActivity; }

	/** A screen comes back from the stopped state: stale stations are reloaded. */
	public void restart()
	{
		// Example: a last load 6 minutes ago is 360000 ms, above 300000, so a reload starts with
		// no asking activity and only the front screen can hear it.
		if (context != null && System.currentTimeMillis() - lastLoad > MAX_AGE_MILLIS) updateStations(null);
	}

	public ArrayList<Station> getStations() { return stations; }
	public Map<String, Station> getStationMap() { return stationMap; }
	/** When the server last updated the stations, null before the first load. */
	public Date getLastUpdate() { return lastUpdate; }

	public Route getRoute() { return route; }
	public void saveRoute(Route route) { this.route = route; }
	public void clearRoute() { route = null; }

	/** Reloads the stations; the screen in front (else the asking one) hears the result. */
	public void updateStations(final Activity activity)
	{
		if (loading) return;
		loading = true;
		final String url = baseUrl() + "stations";
		new Thread(new Runnable() {
			public void run() {
				ArrayList<Station> list = null;
				Date updated = null;
				try {
					JSONObject json = new JSONObject(get(url));
					// The response must be an object with a stations array and an updated time in
					// epoch milliseconds. A missing key or a bad station object throws, and the
					// partial list is thrown away.
					JSONArray array = json.getJSONArray("stations");
					list = new ArrayList<Station>();
					for (int i = 0; i < array.length(); i++) list.add(new Station(array.getJSONObject(i)));
					updated = new Date(json.getLong("updated"));
				} catch (Exception e) {
					DebugLog.log("stations failed: " + e);
					// Null marks a failure for the posted step, which then leaves the old stations
					// and lastUpdate in place.
					list = null;
				}
				final ArrayList<Station> result = list;
				final Date resultDate = updated;
				mainHandler.post(new Runnable() {
					public void run() {
						// Cleared before the listener is told, so a listener may start the next
						// load from its callback.
						loading = false;
						if (result != null) setStations(result, resultDate);
						// The front screen is preferred because the asking screen may no longer be
						// in front when the result arrives. A target that is not a LoadingListener
						// is not told.
						Activity target = currentActivity != null ? currentActivity : activity;
						if (target instanceof LoadingListener) ((LoadingListener) target).onLoadingChanged(result != null);
					}
				});
			}
		}).start();
	}

	private void setStations(ArrayList<Station> list, Date updated)
	{
		Map<String, Station> map = new HashMap<String, Station>();
		for (Station station : list)
		{
			// Favorite flags and distances are set before the swap, so screens never see a new
			// list without them. The tracker's last fix is passed as it stands, which is null
			// before any fix.
			station.setFavorite(FavoritesManager.isFavorite(context, station.getId()));
			station.updateDistance(LocationTracker.getInstance().getLastLocation());
			map.put(station.getId(), station);
		}
		stations = list;
		stationMap = map;
		lastUpdate = updated;
		lastLoad = System.currentTimeMillis();
	}

	/**
	 * Asks the server for a route between the two markers; station ids, when given, fix the
	 * stations at that end. The screen in front (else the asking one) gets it, or null.
	 */
	public void requestRoute(final Activity activity, Marker originMarker, Marker destinationMarker, String originId, String destinationId)
	{
		// Coordinates use Java's locale-independent double formatting, e.g. from=41.38,2.17. Each
		// station id is URL-encoded and is left out when null.
		final String url = baseUrl() + "routes?from=" + originMarker.getPosition().latitude + "," + originMarker.getPosition().longitude
			+ "&to=" + destinationMarker.getPosition().latitude + "," + destinationMarker.getPosition().longitude
			+ (originId != null ? "&fromStation=" + encode(originId) : "")
			+ (destinationId != null ? "&toStation=" + encode(destinationId) : "");
		new Thread(new Runnable() {
			public void run() {
				Route result;
				try {
					// Any network, status or JSON error yields null, which the listener receives
					// as a failed route.
					result = new Route(new JSONObject(get(url)));
				} catch (Exception e) {
					DebugLog.log("route failed: " + e);
					result = null;
				}
				final Route route = result;
				mainHandler.post(new Runnable() {
					public void run() {
						// Uses the same target rule as station loads. The route is not stored
						// here; screens call saveRoute separately.
						Activity target = currentActivity != null ? currentActivity : activity;
						if (target instanceof RouteListener) ((RouteListener) target).showRoute(route);
					}
				});
			}
		}).start();
	}

	private String baseUrl()
	{
		return context.getString(R.string.bicing_api_base_url);
	}

	private static String encode(String value)
	{
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The body of a GET; an error status throws. */
	static String get(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds to connect and fifteen per read, so a stalled server ends the worker thread
		// with an exception instead of blocking it.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(15000);
		try {
			// Any status outside 200 to 299 throws. Example: 204 / 100 = 2 passes, while 304 / 100
			// = 3 throws.
			if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			in.close();
			// The whole body is read into memory first and then decoded as UTF-8.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// Runs on both the success path and the throw path, so the connection is released
			// either way.
			connection.disconnect();
		}
	}
}
