/*
 * Holds station data parsed once by fromJson, plus fields the app sets later: the favorite flag,
 * the route type and a cached distance. Distance comes two ways: getDistance(Location) measures it
 * now, and setDistance stores that result so getDistance() can be read without a location. Until
 * setDistance runs, or when it runs with no location, the stored value is Float.MAX_VALUE. An
 * unknown distance therefore compares greater than every real one.
 */
package es.raldalin.bicing.model;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One bicing station as the server sends it, plus what the app adds: favorite flag, distance from
 * the last location and the route end it is an alternative for.
 */
public class Station {
	private String id;
	private String name;
	private String address;
	private double latitude;
	private double longitude;
	private int bikes;
	private int slots;
	private int height;
	private boolean electric;
	private boolean open;
	private String[] nearbyIds;
	private boolean favorite;
	private float distance = Float.MAX_VALUE;
	/**
	 * 0 until setRouteType is called.
	 */
	private int routeType;

	public static Station fromJson(JSONObject json) {
		Station s = new Station();
		s.id = json.optString("id");
		s.name = json.optString("name");
		s.address = json.optString("address");
		s.latitude = json.optDouble("latitude");
		s.longitude = json.optDouble("longitude");
		s.bikes = json.optInt("bikes");
		s.slots = json.optInt("slots");
		s.height = json.optInt("height");
		s.electric = json.optBoolean("electric");
		// A station counts as open unless the server sends open as false.
		s.open = json.optBoolean("open", true);
		JSONArray nearby = json.optJSONArray("nearby");
		// The size is 0 when nearby is missing, so the loop below never reads the null array.
		s.nearbyIds = new String[nearby != null ? nearby.length() : 0];
		for (int i = 0; i < s.nearbyIds.length; i++) {
			s.nearbyIds[i] = nearby.optString(i);
		}
		return s;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public String getAddress() { return address; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public int getBikes() { return bikes; }
	public int getSlots() { return slots; }
	public int getHeight() { return height; }
	public boolean isElectric() { return electric; }
	public boolean isOpen() { return open; }
	public String[] getNearbyIds() { return nearbyIds; }
	public boolean isFavorite() { return favorite; }
	public void setFavorite(boolean favorite) { this.favorite = favorite; }
	public int getRouteType() { return routeType; }
	public void setRouteType(int routeType) { this.routeType = routeType; }

	/** Metres from the location, or Float.MAX_VALUE without one. */
	public float getDistance(Location location) {
		return location != null ? distanceTo(location) : Float.MAX_VALUE;
	}

	/** The distance stored by the last setDistance. */
	public float getDistance() { return distance; }

	public void setDistance(Location location) { distance = getDistance(location); }

	/**
	 * Needs a non-null location; distanceBetween writes the metres into result[0].
	 */
	public float distanceTo(Location location) {
		float[] result = new float[1];
		Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), result);
		return result[0];
	}
}
