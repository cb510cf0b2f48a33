/*
 * Holds one station read from a server JSON object, plus the user's favorite mark, the last
 * distance computed from a location and a route role set from outside. A missing id, name,
 * latitude or longitude throws JSONException; the other fields fall back to defaults.
 */
package es.raldalin.bicing;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One station as the server gives it, with the user's distance to it and its route role. */
public class Station
{
	private final String id;
	private final String name;
	private final String address;
	private final double latitude;
	private final double longitude;
	private final int height;
	private final int bikes;
	private final int slots;
	private final boolean electric;
	private final boolean open;
	private final String[] nearbyIds;

	private boolean favorite;
	/**
	 * Stays 0 until updateDistance gets a location; after that it holds the last known distance in
	 * metres.
	 */
	private float distance;
	/** 1 when the station is near the route's origin, 2 near its destination. */
	private int routeTarget;

	public Station(JSONObject json) throws JSONException
	{
		id = json.getString("id");
		name = json.getString("name");
		// Missing optional fields read as "", 0 or false. Only open defaults to true, so a station
		// without the field counts as open.
		address = json.optString("address");
		latitude = json.getDouble("latitude");
		longitude = json.getDouble("longitude");
		height = json.optInt("height");
		bikes = json.optInt("bikes");
		slots = json.optInt("slots");
		electric = json.optBoolean("electric");
		open = json.optBoolean("open", true);
		JSONArray nearby = json.optJSONArray("nearby");
		// Without a "nearby" array the ids array is empty, never null, so callers can loop over it
		// directly.
		nearbyIds = new String[nearby != null ? nearby.length() : 0];
		for (int i = 0; i < nearbyIds.length; i++) nearbyIds[i] = nearby.getString(i);
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public String getAddress() { return address; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public int getHeight() { return height; }
	public int getBikes() { return bikes; }
	public int getSlots() { return slots; }
	public boolean isElectric() { return electric; }
	public boolean isOpen() { return open; }
	public String[] getNearbyIds() { return nearbyIds; }

	public boolean isFavorite() { return favorite; }
	public void setFavorite(boolean favorite) { this.favorite = favorite; }

	public int getRouteTarget() { return routeTarget; }
	public void setRouteTarget(int routeTarget) { this.routeTarget = routeTarget; }

	/** Metres from the location to this station, Float.MAX_VALUE when no location is known. */
	public float distanceTo(Location location)
	{
		if (location == null) return Float.MAX_VALUE;
		float[] result = new float[1];
		// distanceBetween writes the metres into result[0].
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, result);
		return result[0];
	}

	/** Keeps the distance from the given location; with none the last distance stays. */
	public void updateDistance(Location location)
	{
		if (location != null) distance = distanceTo(location);
	}

	public float getDistance() { return distance; }
}
