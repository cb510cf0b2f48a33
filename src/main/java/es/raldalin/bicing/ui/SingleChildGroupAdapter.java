/*
 * Base for expandable lists where each item is a group with exactly one child. Subclasses only
 * supply items(), and both the group and its child resolve to the same list entry.
 */
package es.raldalin.bicing.ui;

import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * An expandable list of items, one group per item with one child (the same item) that holds its
 * details; groups and children are found by position.
 */
abstract class SingleChildGroupAdapter<T> extends BaseExpandableListAdapter {

	/** The items shown now; null shows none. */
	abstract List<T> items();

	@Override
	public int getGroupCount() {
		// items() is read twice here, so a subclass must return the same list on both calls.
		return items() != null ? items().size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items().get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items().get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are always 0 because every group has one child.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
