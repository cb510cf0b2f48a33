/*
 * Builds a shop item from JSON: its texts, its price in points and the category ids that a
 * filter's id is matched against. Missing strings become empty, a missing price becomes 0 and a
 * missing category array becomes an empty list.
 */
package es.raldalin.bicing.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One item of the shop: its price in points and the category ids the filters match.
 */
public class ShopItem {
	private String id;
	private String name;
	private String description;
	private String conditions;
	private int price;
	/**
	 * Starts empty, so an item without categories still has a list to match against.
	 */
	private ArrayList<String> categories = new ArrayList<String>();

	public static ShopItem fromJson(JSONObject json) {
		ShopItem s = new ShopItem();
		s.id = json.optString("id");
		s.name = json.optString("name");
		s.description = json.optString("description");
		s.conditions = json.optString("conditions");
		s.price = json.optInt("price");
		JSONArray categories = json.optJSONArray("categories");
		for (int i = 0; categories != null && i < categories.length(); i++) {
			s.categories.add(categories.optString(i));
		}
		return s;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getConditions() { return conditions; }
	public int getPrice() { return price; }
	public ArrayList<String> getCategories() { return categories; }
}
