/*
 * Looks up the typed text with the Geocoder on a new thread and picks the first of up to five
 * results that has a latitude and lies within Catalunya. Back on the main thread it moves the tap
 * marker there and animates the camera, or shows the no-results notice when nothing fits. Call
 * start, not run, because start sets the activity that the result is posted through.
 */
package es.raldalin.bicing;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Finds a typed address with the Geocoder, away from the main thread: the first result near the
 * city gets the tap marker and the map moves to it; with none the no-results toast shows.
 */
class SearchTask implements Runnable
{
	private final MapFragment fragment;
	private final Geocoder geocoder;
	private final String text;
	/**
	 * Set by start, not by the constructor; run posts its result through it.
	 */
	private Activity activity;

	SearchTask(MapFragment fragment, Activity activity, String text)
	{
		this.fragment = fragment;
		this.geocoder = new Geocoder(activity);
		this.text = text;
	}

	void start(Activity activity)
	{
		this.activity = activity;
		new Thread(this).start();
	}

	@Override
	public void run()
	{
		LatLng found = null;
		String name = null;
		try {
			// A blocking network lookup. Any exception is logged and counts as no result.
			List<Address> addresses = geocoder.getFromLocationName(text, 5);
			for (int i = 0; addresses != null && i < addresses.size() && found == null; i++)
			{
				Address address = addresses.get(i);
				LatLng point = new LatLng(address.getLatitude(), address.getLongitude());
				// A result without a latitude is skipped, even though a point was already built
				// from it.
				if (address.hasLatitude() && MapFragment.isWithinCatalunya(point))
				{
					found = point;
					name = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : text;
				}
			}
		} catch (Exception e) {
			DebugLog.log("search failed: " + e);
		}
		final LatLng point = found;
		final String title = name;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The fragment may have lost its map or its activity while the lookup ran; then
				// nothing is shown.
				if (fragment.map == null || fragment.getActivity() == null) return;
				if (point == null)
				{
					MapFragment.showNoSearchResults(fragment);
					return;
				}
				fragment.tapMarker = fragment.updateMarker(fragment.tapMarker, point, title, null, null, fragment.tapOptions);
				fragment.map.animateCamera(CameraUpdateFactory.newLatLng(point));
			}
		});
	}
}
