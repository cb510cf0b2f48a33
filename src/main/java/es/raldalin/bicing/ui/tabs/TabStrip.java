/*
 * A horizontal LinearLayout that holds the tab views; textTabs is a package-visible flag for
 * SlidingTabLayout.
 */
package es.raldalin.bicing.ui.tabs;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row of tab views inside SlidingTabLayout. textTabs is false once a tab has no title view.
 */
public class TabStrip extends LinearLayout {
    boolean textTabs = true;

    TabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
