/*
 * Parses one route leg from its JSON object: minutes, street names and steps, with each step built
 * by RouteStep from its own object. A missing array leaves its list empty.
 */
package es.raldalin.bicing.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One leg of a route (walk to the station, ride, walk from the station): minutes, streets and the
 * points to draw.
 */
public class RouteLeg {
	private final int minutes;
	private final List<String> streets = new ArrayList<String>();
	private final List<RouteStep> steps = new ArrayList<RouteStep>();

	/**
	 * Package-private, so only model code builds legs. optInt gives 0 when minutes is missing.
	 */
	RouteLeg(JSONObject json) {
		minutes = json.optInt("minutes");
		JSONArray streetsJson = json.optJSONArray("streets");
		for (int i = 0; streetsJson != null && i < streetsJson.length(); i++) {
			streets.add(streetsJson.optString(i));
		}
		JSONArray stepsJson = json.optJSONArray("steps");
		for (int i = 0; stepsJson != null && i < stepsJson.length(); i++) {
			steps.add(new RouteStep(stepsJson.optJSONObject(i)));
		}
	}

	public int getMinutes() { return minutes; }
	public List<String> getStreets() { return streets; }
	public List<RouteStep> getSteps() { return steps; }
}
