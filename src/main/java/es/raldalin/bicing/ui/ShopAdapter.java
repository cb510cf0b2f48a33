/*
 * Expandable-list adapter over ShopActivity's visibleItems, the filtered list, not the full items
 * list. Group rows show name and price; the single child shows description plus the conditions and
 * buy buttons. Rows are reused through convertView and fully refilled on each call.
 */
package es.raldalin.bicing.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.ShopItem;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * One group per visible shop item (name and price; a tap expands it) with one child: the
 * description, the conditions button and the buy button. Views carry their position as tag.
 */
class ShopAdapter extends SingleChildGroupAdapter<ShopItem> {
	private final ShopActivity activity;

	ShopAdapter(ShopActivity activity) {
		this.activity = activity;
	}

	@Override
	List<ShopItem> items() {
		// Read on every call, so whatever visibleItems holds at redraw time is what is shown.
		return activity.visibleItems;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.shop_group, parent, false);
		ShopItem item = activity.visibleItems.get(groupPosition);
		((TextView) v.findViewById(R.id.titleTextView)).setText(item.getName());
		((TextView) v.findViewById(R.id.pointsTextView)).setText(String.format(LocalizedStrings.getInstance().get(activity, "shopitem_price_format"), item.getPrice()));
		v.setTag(groupPosition);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.shop_child, parent, false);
		ShopItem item = activity.visibleItems.get(groupPosition);
		LocalizedStrings ls = LocalizedStrings.getInstance();
		((TextView) v.findViewById(R.id.descriptionTextView)).setText(item.getDescription());
		TextView conditions = (TextView) v.findViewById(R.id.conditionsButton);
		conditions.setText(ls.get(activity, "shopitem_conditions"));
		// Tags are rewritten on every bind because a reused child view may still carry another
		// group's index; a click handler reading the tag then gets this group's index.
		conditions.setTag(groupPosition);
		TextView buy = (TextView) v.findViewById(R.id.activateButton);
		buy.setText(ls.get(activity, "shopitem_activate"));
		buy.setTag(groupPosition);
		return v;
	}
}
