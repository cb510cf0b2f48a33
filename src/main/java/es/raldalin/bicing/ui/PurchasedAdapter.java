package es.raldalin.bicing.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.PurchasedItem;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * One group per purchased item (name, date and price) with its description as the child.
 */
class PurchasedAdapter extends BaseExpandableListAdapter {
	private final PurchasedActivity activity;

	PurchasedAdapter(PurchasedActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getGroupCount() {
		return activity.purchasedItems != null ? activity.purchasedItems.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return activity.purchasedItems.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return activity.purchasedItems.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.purchased_group, parent, false);
		PurchasedItem item = activity.purchasedItems.get(groupPosition);
		((TextView) v.findViewById(R.id.titleTextView)).setText(item.getName());
		String date = item.getDate() != null ? activity.dateFormat.format(item.getDate().toDate()) : "";
		((TextView) v.findViewById(R.id.pointsTextView)).setText(date + " · "
				+ String.format(LocalizedStrings.getInstance().get(activity, "shopitem_price_format"), item.getPrice()));
		v.setTag(groupPosition);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.purchased_child, parent, false);
		((TextView) v.findViewById(R.id.descriptionTextView)).setText(activity.purchasedItems.get(groupPosition).getDescription());
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
