/*
 * Reads one bought shop item from server JSON. Name and description default to "" and price to 0
 * when missing.
 */
package es.raldalin.bicing.model;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * One shop item the user has bought, with the price paid and the date.
 */
public class PurchasedItem {
	private String name;
	private String description;
	private int price;
	private DateTime date;

	public static PurchasedItem fromJson(JSONObject json) {
		PurchasedItem p = new PurchasedItem();
		p.name = json.optString("name");
		p.description = json.optString("description");
		p.price = json.optInt("price");
		// The date is null when the field is absent; otherwise it is parsed from its string.
		p.date = json.has("date") ? new DateTime(json.optString("date")) : null;
		return p;
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
	public int getPrice() { return price; }
	public DateTime getDate() { return date; }
}
