/*
 * Parses a section object. minutes is required, while streets and segments are optional arrays;
 * each list stays empty when its array is absent.
 */
package es.raldalin.bicing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** One part of a route (a walk or the ride): minutes, streets and the drawn segments. */
public class RouteSection
{
	private final int minutes;
	private final ArrayList<String> streets = new ArrayList<String>();
	private final ArrayList<RouteSegment> segments = new ArrayList<RouteSegment>();

	public RouteSection(JSONObject json) throws JSONException
	{
		minutes = json.getInt("minutes");
		JSONArray list = json.optJSONArray("streets");
		for (int i = 0; list != null && i < list.length(); i++) streets.add(list.getString(i));
		list = json.optJSONArray("segments");
		// Each segment object is parsed by RouteSegment, so one bad segment fails the whole
		// section and, with it, the route.
		for (int i = 0; list != null && i < list.length(); i++) segments.add(new RouteSegment(list.getJSONObject(i)));
	}

	public int getMinutes() { return minutes; }
	public ArrayList<String> getStreets() { return streets; }
	public ArrayList<RouteSegment> getSegments() { return segments; }
}
