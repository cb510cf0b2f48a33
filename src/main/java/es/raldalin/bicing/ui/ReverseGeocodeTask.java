/*
 * Runs the Geocoder lookup off the UI thread in doInBackground and applies the street in
 * onPostExecute on the UI thread. The Context must be passed to execute, because doInBackground
 * reads it from params[0].
 */
package es.raldalin.bicing.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Looks up the street at a placed marker and gives it (and its options) that title.
 */
final class ReverseGeocodeTask extends AsyncTask<Context, Void, String> {
	private final BicingMapFragment fragment;
	private final double latitude;
	private final double longitude;
	private final Marker marker;
	private final MarkerOptions options;

	ReverseGeocodeTask(BicingMapFragment fragment, Context context, double latitude, double longitude, Marker marker, MarkerOptions options) {
		this.fragment = fragment;
		this.latitude = latitude;
		this.longitude = longitude;
		this.marker = marker;
		this.options = options;
	}

	@Override
	protected String doInBackground(Context... params) {
		try {
			// Asks for at most one address and uses its first address line as the title.
			List<Address> found = new Geocoder(params[0]).getFromLocation(latitude, longitude, 1);
			if (found != null && !found.isEmpty()) {
				return found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			// no street name: the marker keeps no title
		}
		return null;
	}

	@Override
	protected void onPostExecute(String street) {
		// The fragment may be detached by the time the lookup ends; then neither the marker nor
		// the options change.
		if (street != null && fragment.isAdded()) {
			marker.setTitle(street);
			// options may be null; when given it gets the same title so it matches the marker.
			if (options != null) {
				options.title(street);
			}
		}
	}
}
