package es.raldalin.bicing.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.Challenge;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * One group per challenge (title and points; a tap expands it) with one child: the description and
 * the activate button (the active challenge says so instead). Views carry their position as tag.
 */
class ChallengesAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final ChallengesActivity activity;

	ChallengesAdapter(Context context, ChallengesActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getGroupCount() {
		return activity.challenges != null ? activity.challenges.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return activity.challenges.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return activity.challenges.get(groupPosition);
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
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.challenge_group, parent, false);
		Challenge c = activity.challenges.get(groupPosition);
		LocalizedStrings ls = LocalizedStrings.getInstance();
		((TextView) v.findViewById(R.id.titleTextView)).setText(c.getTitle());
		((TextView) v.findViewById(R.id.pointsTextView)).setText(String.format(ls.get(context, "challenge_points_format"), c.getPoints())
				+ (c.isActive() ? " · " + ls.get(context, "challenge_active") : ""));
		v.setTag(groupPosition);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.challenge_child, parent, false);
		Challenge c = activity.challenges.get(groupPosition);
		LocalizedStrings ls = LocalizedStrings.getInstance();
		((TextView) v.findViewById(R.id.descriptionTextView)).setText(c.getDescription());
		Button activate = (Button) v.findViewById(R.id.activateButton);
		activate.setTag(groupPosition);
		activate.setEnabled(!c.isActive());
		activate.setText(ls.get(context, c.isActive() ? "challenge_active" : "challenge_activate"));
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
