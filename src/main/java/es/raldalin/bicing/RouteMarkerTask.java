/*
 * Looks up one street address for a marker's coordinates on a background thread. If one is found,
 * it posts a main-thread update that retitles the marker through the fragment. Call start rather
 * than run, because start stores the activity whose UI thread receives the update.
 */
package es.raldalin.bicing;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Names a placed marker (origin, destination or tap) with the address the Geocoder finds at its
 * position, away from the main thread. The route list shows these names.
 */
class RouteMarkerTask implements Runnable
{
	private final MapFragment fragment;
	private final Geocoder geocoder;
	private final double latitude;
	private final double longitude;
	private final Marker marker;
	private final MarkerOptions options;
	private Activity activity;

	RouteMarkerTask(MapFragment fragment, Activity activity, double latitude, double longitude, Marker marker, MarkerOptions options)
	{
		this.fragment = fragment;
		this.geocoder = new Geocoder(activity);
		this.latitude = latitude;
		this.longitude = longitude;
		this.marker = marker;
		this.options = options;
	}

	void start(Activity activity)
	{
		this.activity = activity;
		new Thread(this).start();
	}

	@Override
	public void run()
	{
		String name = null;
		try {
			// Asks for at most one result; that result's first address line becomes the title.
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0)
				name = addresses.get(0).getAddressLine(0);
		} catch (Exception e) {
			DebugLog.log("address lookup failed: " + e);
		}
		// When no address is found or the lookup fails, the marker keeps its current title.
		if (name == null) return;
		final String title = name;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The map may be gone by the time the lookup ends; in that case the update is
				// skipped.
				if (fragment.map == null) return;
				fragment.updateMarker(marker, marker.getPosition(), title, null, null, options);
			}
		});
	}
}
