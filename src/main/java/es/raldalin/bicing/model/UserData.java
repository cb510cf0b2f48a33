/*
 * Reads every field whatever the profile kind. On a basic profile the game fields keep their
 * defaults: alias null, weight and points 0, and level 1.
 */
package es.raldalin.bicing.model;

import org.json.JSONObject;

/**
 * The logged-in user as the server sends it: a basic profile (just logged in) or a full one
 * (registered in the game: alias, weight, level, points, conditions accepted).
 */
public class UserData {
	private String name;
	private String alias;
	private int weight;
	private double level;
	private int points;
	private boolean conditionsAccepted;
	private boolean fullProfile;
	private String token;

	public static UserData fromJson(JSONObject json) {
		UserData u = new UserData();
		u.name = json.optString("name");
		// isNull is true for a missing key as well as for a JSON null, so both give a null alias
		// rather than a string.
		u.alias = json.isNull("alias") ? null : json.optString("alias");
		u.weight = json.optInt("weight");
		u.level = json.optDouble("level", 1);
		u.points = json.optInt("points");
		u.conditionsAccepted = json.optBoolean("conditionsAccepted");
		u.fullProfile = json.optBoolean("fullProfile");
		// A missing token gives null, which SessionManager.setUser passes on to ApiClient.
		u.token = json.optString("token", null);
		return u;
	}

	public String getName() { return name; }
	public String getAlias() { return alias; }
	public int getWeight() { return weight; }
	public double getLevel() { return level; }
	public int getPoints() { return points; }
	public void setPoints(int points) { this.points = points; }
	public boolean hasAcceptedConditions() { return conditionsAccepted; }
	public boolean isFullProfile() { return fullProfile; }
	public String getToken() { return token; }
}
