/*
 * Holds one chart point read from server JSON: a date plus one value per series, read by index.
 */
package es.raldalin.bicing.model;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One day of the statistics chart: its date and one value per series (distance, calories, CO2).
 * An empty point (padding) has no date and NaN values.
 */
public class ChartPoint {
	private DateTime date;
	private float[] values = new float[0];

	public ChartPoint() {
	}

	public static ChartPoint fromJson(JSONObject json) {
		ChartPoint p = new ChartPoint();
		p.date = new DateTime(json.optString("date"));
		JSONArray values = json.optJSONArray("values");
		p.values = new float[values != null ? values.length() : 0];
		for (int i = 0; i < p.values.length; i++) {
			// An entry that is not a number reads as NaN, the optDouble default.
			p.values[i] = (float) values.optDouble(i);
		}
		return p;
	}

	public DateTime getDate() { return date; }

	public float getValue(int seriesIndex) {
		// An index past the end gives NaN; e.g. with two values, getValue(2) is NaN. A padding
		// point has an empty array, so every index gives NaN.
		return seriesIndex < values.length ? values[seriesIndex] : Float.NaN;
	}
}
