/*
 * Geocodes an address off the main thread and places the result on the map fragment's map.
 * doInBackground asks Geocoder for at most one match, using the Context passed to execute.
 * onPostExecute runs on the main thread and updates the fragment's search marker and camera.
 */
package es.raldalin.bicing.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Finds the typed address: the search marker goes there and the map moves to it, or the
 * no-results toast shows.
 */
final class AddressSearchTask extends AsyncTask<Context, Void, Address> {
	private final BicingMapFragment fragment;
	private final String address;

	AddressSearchTask(BicingMapFragment fragment, Context context, String address) {
		this.fragment = fragment;
		this.address = address;
	}

	@Override
	protected Address doInBackground(Context... params) {
		try {
			// A Geocoder failure, such as no network, is caught below and ends as null, the same
			// as no match.
			List<Address> found = new Geocoder(params[0]).getFromLocationName(address, 1);
			if (found != null && !found.isEmpty()) {
				return found.get(0);
			}
		} catch (Exception e) {
			// treated as no results
		}
		return null;
	}

	@Override
	protected void onPostExecute(Address result) {
		// The fragment may have been removed while the lookup ran; then nothing is touched.
		if (!fragment.isAdded()) {
			return;
		}
		if (result == null || fragment.googleMap == null) {
			fragment.showNoSearchResults();
		} else {
			LatLng position = new LatLng(result.getLatitude(), result.getLongitude());
			fragment.searchMarker = fragment.upsertMarker(fragment.searchMarker, position, address, null, null, fragment.searchMarkerOptions);
			fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLng(position));
		}
	}
}
