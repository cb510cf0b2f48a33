package es.raldalin.bicing.ui.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.raldalin.bicing.R;

public class SlidingTabLayout extends HorizontalScrollView {

    public final TabStrip tabStrip;

    private int titleOffset;

    private int tabLayoutResId;
    private int tabTitleId;

    private boolean distributeEvenly;

    ViewPager viewPager;
    ViewPager.OnPageChangeListener pageListener;

    private SparseArray<String> tabDescriptions = new SparseArray<String>();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 24dp in pixels; at density 2.0 this is 48px. scrollToTab uses this margin to keep the
        // selected tab off the left edge.
        titleOffset = (int) (24.0F * getResources().getDisplayMetrics().density);

        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Makes the tabs share the available width evenly.
     */
    public final void enableDistributeEvenly() {
        distributeEvenly = true;
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     */
    public final void setCustomTabView() {
        tabLayoutResId = R.layout.tippagecontrol_layout;
        tabTitleId = 0;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public final void setViewPager(ViewPager viewPager) {
        // Clearing first means calling again rebuilds the tabs instead of appending duplicates.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener(this));

            final PagerAdapter adapter = this.viewPager.getAdapter();
            final TabClickListener tabClickListener = new TabClickListener(this);

            for (int index = 0; index < adapter.getCount(); index++) {
                View tabView = null;
                TextView titleView = null;

                if (tabLayoutResId != 0) {
                    // If there is a custom tab view layout Id set, try and inflate it
                    tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
                    titleView = (TextView) tabView.findViewById(tabTitleId);
                }

                if (tabView == null) {
                    // create a simple TextView, since we'll need to update it with title
                    Context context = getContext();
                    TextView defaultTabView = new TextView(context);
                    tabView = defaultTabView;
                    defaultTabView.setGravity(Gravity.CENTER);
                    defaultTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                    defaultTabView.setTypeface(Typeface.DEFAULT_BOLD);
                    defaultTabView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    defaultTabView.setBackgroundResource(outValue.resourceId);
                    defaultTabView.setAllCaps(true);

                    // 16dp on every side; at density 3.0 this is 48px.
                    int padding = (int) (16.0F * getResources().getDisplayMetrics().density);
                    defaultTabView.setPadding(padding, padding, padding, padding);
                }

                if (titleView == null && TextView.class.isInstance(tabView)) {
                    titleView = (TextView) tabView;
                }

                // Width 0 with weight 1 gives each tab an equal share of the strip width. This
                // requires LinearLayout.LayoutParams on the tab view.
                if (distributeEvenly) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    lp.width = 0;
                    lp.weight = 1;
                }

                // One tab without a title view sets textTabs to false for the whole strip.
                if (titleView != null) {
                    titleView.setText(adapter.getPageTitle(index));
                } else {
                    tabStrip.textTabs = false;
                }
                tabView.setOnClickListener(tabClickListener);

                String desc = tabDescriptions.get(index, null);
                if (desc != null) {
                    tabView.setContentDescription(desc);
                }

                tabStrip.addView(tabView);
                if (index == this.viewPager.getCurrentItem()) {
                    tabView.setSelected(true);
                }
            }
        }
    }

    /**
     * Set a listener that will be invoked when the tab is changed
     */
    public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    final void scrollToTab(int position, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // With no tabs, or a position outside them, nothing scrolls.
        if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(position);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Only the first tab at rest scrolls to its exact left edge. Example: a tab at left
            // 300 with titleOffset 48 scrolls to 252. HorizontalScrollView clamps any value below
            // 0.
            if (position > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

}
