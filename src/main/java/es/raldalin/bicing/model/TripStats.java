/*
 * Parses a statistics answer. Each chartPoints entry goes through ChartPoint.fromJson in server
 * order. The four station ids are read with a null default. Callers look these ids up among the
 * loaded stations and must handle null.
 */
package es.raldalin.bicing.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's statistics for a window of days: chart points per day and the ids of the most used
 * and most eco origin and destination stations (null when there is no info).
 */
public class TripStats {
	/**
	 * Kept in the order the server sends.
	 */
	private ArrayList<ChartPoint> chartPoints = new ArrayList<ChartPoint>();
	private String mostUsedOriginId;
	private String mostUsedDestinationId;
	private String mostEcoOriginId;
	private String mostEcoDestinationId;

	public static TripStats fromJson(JSONObject json) {
		TripStats t = new TripStats();
		JSONArray points = json.optJSONArray("chartPoints");
		for (int i = 0; points != null && i < points.length(); i++) {
			t.chartPoints.add(ChartPoint.fromJson(points.optJSONObject(i)));
		}
		// The null fallback makes a missing key give null rather than an empty string.
		t.mostUsedOriginId = json.optString("mostUsedOrigin", null);
		t.mostUsedDestinationId = json.optString("mostUsedDestination", null);
		t.mostEcoOriginId = json.optString("mostEcoOrigin", null);
		t.mostEcoDestinationId = json.optString("mostEcoDestination", null);
		return t;
	}

	public ArrayList<ChartPoint> getChartPoints() { return chartPoints; }
	public String getMostUsedOriginId() { return mostUsedOriginId; }
	public String getMostUsedDestinationId() { return mostUsedDestinationId; }
	public String getMostEcoOriginId() { return mostEcoOriginId; }
	public String getMostEcoDestinationId() { return mostEcoDestinationId; }
}
