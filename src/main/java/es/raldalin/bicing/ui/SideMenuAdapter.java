/*
 * Supplies the drawer's menu rows and hides the game row when no user is logged in. getItem maps
 * each row position to a section index. getView uses that index in the parallel KEYS and ICONS
 * arrays to pick the localized label and the icon.
 */
package es.raldalin.bicing.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.SessionManager;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * The side menu rows: favorites, map, station list, the game (only when logged in), info and
 * settings, in the order DrawerActivity.selectSection expects.
 */
final class SideMenuAdapter extends BaseAdapter {
	/**
	 * KEYS and ICONS are parallel and indexed by section. The game must stay at index 3 so that
	 * the getItem shift skips it.
	 */
	private static final String[] KEYS = {"sidemenu_favorites", "sidemenu_map", "sidemenu_stationlist", "sidemenu_game", "sidemenu_info", "sidemenu_settings"};
	private static final int[] ICONS = {R.drawable.sidemenu_favorites, R.drawable.sidemenu_map, R.drawable.sidemenu_stationlist,
			R.drawable.sidemenu_game, R.drawable.sidemenu_info, R.drawable.sidemenu_settings};
	private final DrawerActivity activity;

	SideMenuAdapter(DrawerActivity activity) {
		this.activity = activity;
	}

	private boolean logged() {
		return SessionManager.getInstance(activity).getUser() != null;
	}

	@Override
	public int getCount() {
		// Six rows with a user, five without. The session is asked on every call, so the count
		// follows it.
		return logged() ? KEYS.length : KEYS.length - 1;
	}

	/** The section index of a row: without login the game row is left out. */
	@Override
	public Object getItem(int position) {
		// Without login, rows 0 to 2 keep their index and later rows move up by one: row 3 gives
		// section 4 (info) and row 4 gives section 5 (settings).
		return position >= 3 && !logged() ? position + 1 : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.sidemenu_row, parent, false);
		}
		int section = (Integer) getItem(position);
		((TextView) row.findViewById(R.id.sidemenuRowText)).setText(LocalizedStrings.getInstance().get(activity, KEYS[section]));
		((ImageView) row.findViewById(R.id.sidemenuRowIcon)).setImageResource(ICONS[section]);
		return row;
	}
}
