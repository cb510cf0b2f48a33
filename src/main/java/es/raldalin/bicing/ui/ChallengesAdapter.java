/*
 * Feeds ChallengesActivity's expandable list from activity.challenges, which every call reads
 * afresh, so a replaced list shows on the next redraw. Each challenge is a group row with its
 * title and points, plus the active label for the active one. Its single child holds the
 * description and the button. items() hands the same list to the SingleChildGroupAdapter base.
 */
package es.raldalin.bicing.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.Challenge;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * One group per challenge (title and points; a tap expands it) with one child: the description and
 * the activate button (the active challenge says so instead). Views carry their position as tag.
 */
class ChallengesAdapter extends SingleChildGroupAdapter<Challenge> {
	private final ChallengesActivity activity;

	ChallengesAdapter(Context context, ChallengesActivity activity) {
		this.activity = activity;
	}

	@Override
	List<Challenge> items() {
		return activity.challenges;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is reused when given, and every field is set below, so a recycled row shows
		// the right challenge.
		View v = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.challenge_group, parent, false);
		Challenge c = activity.challenges.get(groupPosition);
		LocalizedStrings ls = LocalizedStrings.getInstance();
		((TextView) v.findViewById(R.id.titleTextView)).setText(c.getTitle());
		((TextView) v.findViewById(R.id.pointsTextView)).setText(String.format(ls.get(activity, "challenge_points_format"), c.getPoints())
				+ (c.isActive() ? " · " + ls.get(activity, "challenge_active") : ""));
		// The tag lets click handlers find the challenge by its position in activity.challenges.
		v.setTag(groupPosition);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.challenge_child, parent, false);
		Challenge c = activity.challenges.get(groupPosition);
		LocalizedStrings ls = LocalizedStrings.getInstance();
		((TextView) v.findViewById(R.id.descriptionTextView)).setText(c.getDescription());
		Button activate = (Button) v.findViewById(R.id.activateButton);
		// The tag is the group position, so one handler serves every row. The button is disabled
		// for the active challenge, so it cannot be activated again.
		activate.setTag(groupPosition);
		activate.setEnabled(!c.isActive());
		activate.setText(ls.get(activity, c.isActive() ? "challenge_active" : "challenge_activate"));
		return v;
	}
}
