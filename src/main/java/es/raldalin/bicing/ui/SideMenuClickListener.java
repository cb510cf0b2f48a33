/*
 * Forwards a tap on a side-menu row to the drawer activity, passing the row's list position
 * unchanged to selectSection.
 */
package es.raldalin.bicing.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the section of the tapped side-menu row.
 */
final class SideMenuClickListener implements AdapterView.OnItemClickListener {
	private final DrawerActivity activity;

	SideMenuClickListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectSection(position);
	}
}
