/*
 * Holds one shared location state for the app. startLocationUpdates seeds lastLocation with the
 * newest known fix and registers this object with every enabled provider. Each update then
 * replaces lastLocation and refreshes the context that started the updates, if that context is
 * Refreshable. Screens read the result through getLastLocation, which stays null until some fix is
 * known.
 */
package es.raldalin.bicing.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

/**
 * Keeps the last known location of the device. A screen that starts the updates and is
 * Refreshable is refreshed when a new location arrives.
 */
public class LocationHelper implements LocationListener {
	private static LocationHelper instance;
	/** The map asks for the location permission once while this is set; it then clears it. */
	public boolean requestPermissionPending = true;
	private Location lastLocation;
	private Refreshable listener;

	public static synchronized LocationHelper getInstance() {
		if (instance == null) {
			instance = new LocationHelper();
		}
		return instance;
	}

	public static boolean hasLocationPermission(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static void notifyLocationUnavailable(Context context) {
		Toast.makeText(context, LocalizedStrings.getInstance().get(context, "error_location_unavailable"), Toast.LENGTH_LONG).show();
	}

	/** Asks every enabled provider for updates; the context is refreshed when one arrives. */
	public void startLocationUpdates(Context context) {
		// Each call replaces the refresh target; a context that is not Refreshable leaves none.
		listener = context instanceof Refreshable ? (Refreshable) context : null;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location known = getCurrentLocation(context);
			if (known != null) {
				lastLocation = known;
			}
			for (String provider : manager.getProviders(true)) {
				// Updates are delivered on the main looper; 5000 ms and 10 m are the minimum time
				// and distance between them.
				manager.requestLocationUpdates(provider, 5000L, 10.0f, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// Without location permission these calls throw SecurityException. The user gets a
			// toast, and lastLocation keeps any fix set before the throw.
			notifyLocationUnavailable(context);
		}
	}

	/** The newest fix the providers hold, or null. */
	public Location getCurrentLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			// The newest fix by time wins: a gps fix at time 1000 and a network fix at 3000 give
			// the network one.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
		// Only the most recently registered target is refreshed.
		if (listener != null) {
			listener.refreshFragment();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
