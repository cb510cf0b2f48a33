/*
 * Parses a route response into two required station ids and up to three optional sections, each
 * built by RouteSection from the object under start, bicing or end. The two markers are not in the
 * JSON; callers attach them after parsing, and they stay null until then.
 */
package es.raldalin.bicing;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A route from the server: walk to the origin station (start section), ride (bicing section),
 * walk from the destination station (end section). A section the route lacks is null.
 */
public class Route
{
	private final String originStationId;
	private final String destinationStationId;
	private final RouteSection startSection;
	private final RouteSection bicingSection;
	private final RouteSection endSection;

	private Marker originMarker;
	private Marker destinationMarker;

	public Route(JSONObject json) throws JSONException
	{
		// getString throws JSONException when either id is missing, so the whole route fails and
		// requestRoute gives its listener null.
		originStationId = json.getString("originStationId");
		destinationStationId = json.getString("destinationStationId");
		startSection = section(json, "start");
		bicingSection = section(json, "bicing");
		endSection = section(json, "end");
	}

	private static RouteSection section(JSONObject json, String name) throws JSONException
	{
		// optJSONObject returns null for an absent key or a value that is not an object, and that
		// becomes a null section rather than an error.
		JSONObject section = json.optJSONObject(name);
		return section != null ? new RouteSection(section) : null;
	}

	public String getOriginStationId() { return originStationId; }
	public String getDestinationStationId() { return destinationStationId; }
	public RouteSection getStartSection() { return startSection; }
	public RouteSection getBicingSection() { return bicingSection; }
	public RouteSection getEndSection() { return endSection; }

	public Marker getOriginMarker() { return originMarker; }
	public void setOriginMarker(Marker marker) { originMarker = marker; }
	public Marker getDestinationMarker() { return destinationMarker; }
	public void setDestinationMarker(Marker marker) { destinationMarker = marker; }
}
