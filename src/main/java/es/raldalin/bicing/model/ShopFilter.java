/*
 * Reads a shop category's id and name from JSON; a missing key gives an empty string. The id is
 * what ShopItem category lists are matched against.
 */
package es.raldalin.bicing.model;

import org.json.JSONObject;

/**
 * One shop category the item list can be narrowed to.
 */
public class ShopFilter {
	private String id;
	private String name;

	public static ShopFilter fromJson(JSONObject json) {
		ShopFilter f = new ShopFilter();
		f.id = json.optString("id");
		f.name = json.optString("name");
		return f;
	}

	public String getId() { return id; }
	public String getName() { return name; }
}
