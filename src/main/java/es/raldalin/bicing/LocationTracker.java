/*
 * Singleton that serves one location request at a time. It takes the last known fix from GPS, or
 * else from the network, and asks for a single fresh update on the main looper. In finish it
 * recomputes every loaded station's distance and notifies a StationListUpdateListener. The
 * requester field links a request to its callback and is cleared after each notification, so a new
 * request replaces one still waiting.
 */
package es.raldalin.bicing;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The user's last known location, from the system's LocationManager. requestLocation asks for a
 * fresh fix and tells the asking screen (a StationListUpdateListener) when it ends.
 */
public class LocationTracker implements LocationListener
{
	private static LocationTracker instance;

	private Location lastLocation;
	private Activity requester;

	public static synchronized LocationTracker getInstance()
	{
		if (instance == null) instance = new LocationTracker();
		return instance;
	}

	public Location getLastLocation()
	{
		return lastLocation;
	}

	public void requestLocation(Activity activity)
	{
		requester = activity;
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
		// GPS is preferred over network. With neither enabled there is no fix to ask for, so
		// finish runs at once with the previous location.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) provider = LocationManager.GPS_PROVIDER;
		else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) provider = LocationManager.NETWORK_PROVIDER;
		try {
			// The last known fix shows at once; the fresh one follows.
			Location known = provider != null ? locationManager.getLastKnownLocation(provider) : null;
			if (known != null) lastLocation = known;
			// The single update arrives on the main looper, so onLocationChanged and finish run on
			// the UI thread.
			if (provider != null) locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
			else finish();
		} catch (SecurityException e) {
			DebugLog.log("no location permission");
			finish();
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		lastLocation = location;
		finish();
	}

	/**
	 * The stations get their distance from the new location and the screen in front (a rotated
	 * screen is a new one), else the asking one, is told.
	 */
	private void finish()
	{
		for (Station station : BicingManager.getInstance().getStations()) station.updateDistance(lastLocation);
		Activity front = BicingManager.getInstance().getCurrentActivity();
		// A listening front screen replaces the requester, so a screen recreated during the
		// request still hears the result.
		if (front instanceof StationListUpdateListener) requester = front;
		if (requester instanceof StationListUpdateListener) ((StationListUpdateListener) requester).onLocationUpdated();
		requester = null;
	}

	@Override public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override public void onProviderEnabled(String provider) {}
	@Override public void onProviderDisabled(String provider) {}
}
