/*
 * Holds one drawn point of a route leg, read from a JSON object's lat and lng fields together with
 * its integer type.
 */
package es.raldalin.bicing.model;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/**
 * One point of a route leg; type 4 marks a stretch ridden on an electric bike.
 */
public class RouteStep {
	private final LatLng position;
	private final int type;

	RouteStep(JSONObject json) {
		// Missing coordinates read as NaN.
		position = new LatLng(json.optDouble("lat"), json.optDouble("lng"));
		type = json.optInt("type");
	}

	public LatLng getPosition() { return position; }
	public int getType() { return type; }
}
