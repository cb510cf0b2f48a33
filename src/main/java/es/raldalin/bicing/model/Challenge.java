/*
 * Reads one game challenge from server JSON and finds the active challenge in a list.
 */
package es.raldalin.bicing.model;

import org.json.JSONObject;

import java.util.List;

/**
 * One challenge of the game; at most one is active at a time.
 */
public class Challenge {
	private String id;
	private String title;
	private String description;
	private int points;
	private boolean active;

	public static Challenge fromJson(JSONObject json) {
		// Missing fields read as "", 0 or false, so an absent field never makes parsing throw.
		Challenge c = new Challenge();
		c.id = json.optString("id");
		c.title = json.optString("title");
		c.description = json.optString("description");
		c.points = json.optInt("points");
		c.active = json.optBoolean("active");
		return c;
	}

	/** The active challenge of the list, or null. */
	public static Challenge findActive(List<Challenge> challenges) {
		// Returns the first active challenge. An empty list, or one with no active challenge,
		// gives null.
		for (Challenge c : challenges) {
			if (c.active) {
				return c;
			}
		}
		return null;
	}

	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public int getPoints() { return points; }
	public boolean isActive() { return active; }
}
