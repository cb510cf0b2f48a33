/*
 * Sits between the ViewPager and SlidingTabLayout. Scroll events move the tab strip and a
 * selection marks the chosen tab, and every event is then forwarded to layout.pageListener when
 * one is set. scrollState holds the last scroll state, so onPageSelected can tell whether a drag
 * is still moving the strip.
 */
package es.raldalin.bicing.ui.tabs;

import android.support.v4.view.ViewPager;

/**
 * Keeps the tabs in step with the pager (selected tab, scroll) and passes every page event on to
 * the listener set with setOnPageChangeListener.
 */
class PageListener implements ViewPager.OnPageChangeListener {
    private final SlidingTabLayout layout;
    private int scrollState;

    PageListener(SlidingTabLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int tabStripChildCount = layout.tabStrip.getChildCount();
        // Only positions that have a tab are followed.
        if (tabStripChildCount > 0 && position >= 0 && position < tabStripChildCount) {
            android.view.View selectedTitle = layout.tabStrip.getChildAt(position);
            // The strip follows the drag: at offset 0.5 over a 200 px tab, it moves 100 px past
            // that tab.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            layout.scrollToTab(position, extraOffset);
        }
        if (layout.pageListener != null) {
            layout.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager is dragging or settling, onPageScrolled already positions the strip;
        // only a selection made while idle jumps straight to the tab.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            layout.scrollToTab(position, 0);
        }
        for (int i = 0; i < layout.tabStrip.getChildCount(); i++) {
            layout.tabStrip.getChildAt(i).setSelected(position == i);
        }
        if (layout.pageListener != null) {
            layout.pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (layout.pageListener != null) {
            layout.pageListener.onPageScrollStateChanged(state);
        }
    }
}
