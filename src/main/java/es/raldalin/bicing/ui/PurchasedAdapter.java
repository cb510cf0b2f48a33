/*
 * Expandable-list adapter over PurchasedActivity's purchasedItems: each group row shows the item's
 * name and a line of date and price, and its single child shows the description. Rows are reused
 * through convertView and refilled on every call.
 */
package es.raldalin.bicing.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.PurchasedItem;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * One group per purchased item (name, date and price) with its description as the child.
 */
class PurchasedAdapter extends SingleChildGroupAdapter<PurchasedItem> {
	private final PurchasedActivity activity;

	PurchasedAdapter(PurchasedActivity activity) {
		this.activity = activity;
	}

	@Override
	List<PurchasedItem> items() {
		// Read on every call, so a list swapped in by the load listeners is used on the next
		// redraw.
		return activity.purchasedItems;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.purchased_group, parent, false);
		PurchasedItem item = activity.purchasedItems.get(groupPosition);
		((TextView) v.findViewById(R.id.titleTextView)).setText(item.getName());
		// An item without a date gets an empty date, so the line starts with the separator, e.g. "
		// · " followed by the formatted price.
		String date = item.getDate() != null ? activity.dateFormat.format(item.getDate().toDate()) : "";
		((TextView) v.findViewById(R.id.pointsTextView)).setText(date + " · "
				+ String.format(LocalizedStrings.getInstance().get(activity, "shopitem_price_format"), item.getPrice()));
		// The group position as tag lets code holding the row view recover the item's index.
		v.setTag(groupPosition);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.purchased_child, parent, false);
		((TextView) v.findViewById(R.id.descriptionTextView)).setText(activity.purchasedItems.get(groupPosition).getDescription());
		return v;
	}
}
