/*
 * Hands the map fragment's onClickNewRoute a null View, because the click comes from a dialog
 * button and not from a view.
 */
package es.raldalin.bicing.ui;

import android.content.DialogInterface;

/**
 * OK on a route error: the route starts over from choosing the origin.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final BicingMapFragment fragment;

	ConfirmClickListener(BicingMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.onClickNewRoute(null);
	}
}
