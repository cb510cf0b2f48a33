/*
 * Consumes move events on the tab strip so it is never dragged, while down and up events still
 * reach the tabs.
 */
package es.raldalin.bicing.ui;

import android.view.MotionEvent;
import android.view.View;

/** The tabs share the width evenly: the strip itself is not dragged (taps reach the tabs). */
class TabTouchListener implements View.OnTouchListener {
	TabTouchListener(StatsActivity activity) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}
}
