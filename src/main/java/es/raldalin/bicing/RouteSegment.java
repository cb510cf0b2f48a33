/*
 * Parses one segment: an optional highlighted flag, false when absent, and a required points array
 * of two-number pairs, turned into LatLng values in order.
 */
package es.raldalin.bicing;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A stretch of a route section; a highlighted one climbs. */
public class RouteSegment
{
	private final boolean highlighted;
	private final ArrayList<LatLng> points = new ArrayList<LatLng>();

	public RouteSegment(JSONObject json) throws JSONException
	{
		highlighted = json.optBoolean("highlighted");
		JSONArray list = json.getJSONArray("points");
		for (int i = 0; i < list.length(); i++)
		{
			JSONArray point = list.getJSONArray(i);
			// Index 0 is read as latitude and index 1 as longitude; e.g. [41.39, 2.16] gives
			// LatLng(41.39, 2.16).
			points.add(new LatLng(point.getDouble(0), point.getDouble(1)));
		}
	}

	public boolean isHighlighted() { return highlighted; }
	public ArrayList<LatLng> getPoints() { return points; }
}
