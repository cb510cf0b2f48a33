/*
 * Reads a route answer from server JSON: an error code and, only when that code is 0, the two
 * station ids and three legs. The markers are not in the JSON; the caller sets them after parsing.
 */
package es.raldalin.bicing.model;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A planned route between two stations, or the server's error code when none fits (0 is no
 * error). The end markers are the ones the user placed, kept for the route list.
 */
public class Route {
	private final int errorCode;
	private String originStationId;
	private String destinationStationId;
	private RouteLeg beginLeg;
	private RouteLeg bicingLeg;
	private RouteLeg endLeg;
	/**
	 * Set by the caller, never parsed.
	 */
	private Marker originMarker;
	private Marker destinationMarker;

	public Route(JSONObject json) {
		errorCode = json.optInt("error");
		// With a non-zero error code only the code is kept; the station ids and legs stay null.
		if (errorCode == 0) {
			originStationId = json.optString("originStationId");
			destinationStationId = json.optString("destinationStationId");
			JSONArray legs = json.optJSONArray("legs");
			// Legs are taken by position: index 0 becomes the begin leg, 1 the bicing leg and 2
			// the end leg.
			beginLeg = new RouteLeg(legs.optJSONObject(0));
			bicingLeg = new RouteLeg(legs.optJSONObject(1));
			endLeg = new RouteLeg(legs.optJSONObject(2));
		}
	}

	public boolean hasError() { return errorCode != 0; }
	public int getErrorCode() { return errorCode; }
	public String getOriginStationId() { return originStationId; }
	public String getDestinationStationId() { return destinationStationId; }
	public RouteLeg getBeginLeg() { return beginLeg; }
	public RouteLeg getBicingLeg() { return bicingLeg; }
	public RouteLeg getEndLeg() { return endLeg; }
	public Marker getOriginMarker() { return originMarker; }
	public void setOriginMarker(Marker marker) { originMarker = marker; }
	public Marker getDestinationMarker() { return destinationMarker; }
	public void setDestinationMarker(Marker marker) { destinationMarker = marker; }
}
