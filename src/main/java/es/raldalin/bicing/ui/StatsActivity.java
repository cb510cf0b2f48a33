/*
 * Shows a user's trip statistics for the last seven days: a tabbed chart pager plus "most used"
 * and "most eco" origin and destination stations. onCreate finds the views and sets the date
 * range. loadStatistics hides the result views, replaces any pending request through ApiClient and
 * redraws. updateStatistics rebuilds the pager from tripStats and resolves station ids against the
 * session's station map. onPageChanged keeps the selected tab bold, and the request field holds
 * the request in flight so that a new load can cancel it.
 */
package es.raldalin.bicing.ui;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.ApiClient;
import es.raldalin.bicing.data.BicingSession;
import es.raldalin.bicing.model.ChartPoint;
import es.raldalin.bicing.model.Station;
import es.raldalin.bicing.model.TipData;
import es.raldalin.bicing.model.TripStats;
import es.raldalin.bicing.ui.tabs.SlidingTabLayout;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;

import java.util.ArrayList;
import java.util.Map;

import org.joda.time.DateTime;

public class StatsActivity extends FragmentActivity {

    private static final String TAG = StatsActivity.class.getSimpleName();

    private ViewPager pager;
    private SlidingTabLayout tabs;

    /**
     * Page index the arrow buttons step from; onClickStatsLeft and onClickStatsRight clamp around
     * it but never set it, so it must track the page the pager shows.
     */
    int currentPage;

    private StatsPagerAdapter adapter;

    /**
     * Latest statistics, or null before any arrive; while it is null, updateStatistics hides both
     * station sections and leaves the pager as it was.
     */
    TripStats tripStats;

    View waitView;
    private ViewGroup mostUsedLayout;
    private ViewGroup mostEcoLayout;

    TextView mostUsedOriginView;
    TextView mostUsedDestinationView;
    TextView mostUsedEmptyView;

    TextView mostEcoOriginView;
    TextView mostEcoDestinationView;

    TextView mostEcoEmptyView;

    /**
     * The statistics request currently pending, kept so loadStatistics can cancel it before
     * issuing another and so clearRequest can forget it.
     */
    com.android.volley.Request request;

    /**
     * Query range passed to requestStatistics; onCreate sets it to the seven days ending at
     * creation time.
     */
    DateTime startDate;
    DateTime endDate;


    // Rounds away from zero to the order of magnitude of the leading digit
    static double roundToMagnitude(double value) {
        // Example: 347 gives log10 of about 2.54, floor 2, magnitude 100, and ceil(3.47) times 100
        // yields 400; -347 uses floor(-3.47) and yields -400. Taking log10 of the absolute value
        // gives both signs the same magnitude.
        double magnitude = Math.pow(10.0, (int) Math.floor(Math.log10(Math.abs(value))));
        return value < 0.0 ? magnitude * Math.floor(value / magnitude) : magnitude * Math.ceil(value / magnitude);
    }

    final void onPageChanged(int nextPage, int prevPage) {
        // Out-of-range pages leave the tab styles untouched. Each tab strip child is cast to
        // TextView, which holds for the default tabs SlidingTabLayout creates when no custom tab
        // layout is set.
        if (nextPage >= 0 && nextPage < adapter.getCount()) {
            ViewGroup tabGroup = tabs.tabStrip;
            for (int index = 0; index < tabGroup.getChildCount(); index++) {
                TextView tabView = (TextView) tabGroup.getChildAt(index);
                // Only the tab of the new page is bold, so one pass over all tabs also clears the
                // bold from the tab selected before.
                Typeface typeface = index == nextPage? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
                tabView.setTypeface(typeface);
            }
        }
    }

    final void updateStatistics() {
        // PAGER (graph)
        if (tripStats != null) {
            ArrayList<ChartPoint> chartArray = tripStats.getChartPoints();

            // Pad with empty points at the front up to seven entries
            if (chartArray.size() < 7) {
                // Blanks go in at index 0, so real points keep their order and end up on the
                // right; for example, four points get three blank points in front, giving seven.
                int elementsToPad = 7 - chartArray.size();
                for (int index = 0; index < elementsToPad; index++) {
                    chartArray.add(0, new ChartPoint());
                }
            }

            // The adapter is rebuilt around the new stats, and setViewPager then clears and
            // recreates the tab views to match its pages.
            adapter = new StatsPagerAdapter(this, tripStats);
            pager.setAdapter(adapter);
            tabs.setViewPager(pager);
        }

        LocalizedStrings localizedStrings = LocalizedStrings.getInstance();

        Map<String, Station> stationsMap = BicingSession.getInstance().getStationMap();

        // Most used
        mostUsedLayout.setVisibility(tripStats != null? View.VISIBLE : View.GONE);

        if (tripStats != null) {

            // A missing station map or an id with no matching station gives null, which leaves the
            // line blank instead of failing.
            Station originStation = stationsMap != null? stationsMap.get(tripStats.getMostUsedOriginId()) : null;
            mostUsedOriginView.setText(originStation != null ?
                String.format(localizedStrings.getString(this, "statistics_originstation_format"), originStation.getName())
                    : "");
            Station destinationStation = stationsMap != null? stationsMap.get(tripStats.getMostUsedDestinationId()) : null;
            mostUsedDestinationView.setText(destinationStation != null ?
                String.format(localizedStrings.getString(this, "statistic_destinationstation_format"), destinationStation.getName())
                    : "");

            // If no info available, show message instead
            if (originStation == null && destinationStation == null) {
                mostUsedEmptyView.setVisibility(View.VISIBLE);
            } else {
                // If only one station is known, both lines are shown and the unknown one has empty
                // text; loadStatistics hid all these views beforehand, so this only switches on
                // the right ones.
                mostUsedOriginView.setVisibility(View.VISIBLE);
                mostUsedDestinationView.setVisibility(View.VISIBLE);
            }
        }

        // Most eco
        mostEcoLayout.setVisibility(tripStats != null ? View.VISIBLE : View.GONE);

        if (tripStats != null) {

            // Same resolution as the most-used section, using the eco origin and destination ids
            // and the same format strings.
            Station originStation = stationsMap != null? stationsMap.get(tripStats.getMostEcoOriginId()) : null;
            mostEcoOriginView.setText(originStation != null ?
                String.format(localizedStrings.getString(this, "statistics_originstation_format"), originStation.getName())
                    : "");
            Station destinationStation = stationsMap != null? stationsMap.get(tripStats.getMostEcoDestinationId()) : null;
            mostEcoDestinationView.setText(destinationStation != null ?
                String.format(localizedStrings.getString(this, "statistic_destinationstation_format"), destinationStation.getName())
                    : "");

            // If no info available, show message instead
            if (originStation == null && destinationStation == null) {
                mostEcoEmptyView.setVisibility(View.VISIBLE);
            } else {
                mostEcoOriginView.setVisibility(View.VISIBLE);
                mostEcoDestinationView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Hides the results, cancels any running request and asks for the statistics again
    static void loadStatistics(StatsActivity activity) {
        // Every result line and both empty messages are hidden first, so updateStatistics only has
        // to make visible the views for the current result.
        activity.mostUsedEmptyView.setVisibility(View.GONE);
        activity.mostEcoEmptyView.setVisibility(View.GONE);
        activity.mostUsedOriginView.setVisibility(View.GONE);
        activity.mostUsedDestinationView.setVisibility(View.GONE);
        activity.mostEcoOriginView.setVisibility(View.GONE);
        activity.mostEcoDestinationView.setVisibility(View.GONE);
        activity.waitView.setVisibility(View.VISIBLE);

        // Cancelling first keeps a single request alive, so an older reply cannot arrive after a
        // newer one.
        if (activity.request != null) {
            activity.request.cancel();
        }
        activity.request = ApiClient.getInstance(activity)
                .requestStatistics(activity.startDate, activity.endDate, ApiClient.STATISTICS_PERIOD,
                        new StatsSuccessListener(activity), new StatsErrorListener(activity));

        // The first tab is styled as selected, and the current tripStats, possibly null or stale,
        // is drawn while the new request is pending.
        activity.onPageChanged(0, -1);
        activity.updateStatistics();
    }

    /**
     * After this, the next loadStatistics call has nothing to cancel.
     */
    static void clearRequest(StatsActivity activity) {
        activity.request = null;
    }

    /**
     * Clamped at 0, so pressing left on the first page stays on it.
     */
    public void onClickStatsLeft(View view) {
        int page = Math.max(0, currentPage - 1);
        pager.setCurrentItem(page);
    }

    public void onClickStatsRight(View view) {
        // Page index is clamped to at most adapter.getCount() - 1.
        int page = Math.min(adapter.getCount() - 1, currentPage + 1);
        pager.setCurrentItem(page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stats_activity);

        AnalyticsTracker.getInstance().trackPageView("/statistics");

        mostUsedEmptyView = (TextView) findViewById(R.id.mostUsedEmptyTextView);
        mostEcoEmptyView = (TextView) findViewById(R.id.mostEcoEmptyTextView);
        mostUsedOriginView = (TextView) findViewById(R.id.mostUsedOriginStationTextView);
        mostUsedDestinationView = (TextView) findViewById(R.id.mostUsedDestinationStationTextView);
        mostEcoOriginView = (TextView) findViewById(R.id.mostEcoOriginStationTextView);
        mostEcoDestinationView = (TextView) findViewById(R.id.mostEcoDestinationStationTextView);
        waitView = findViewById(R.id.statsWaitView);

        mostUsedLayout = (ViewGroup) findViewById(R.id.mostUsedLayout);
        mostEcoLayout = (ViewGroup) findViewById(R.id.mostEcoLayout);

        // Instantiate a ViewPager and a PagerAdapter.
        pager = (ViewPager) findViewById(R.id.viewpager);
        // Built while tripStats is still null, so the pager shows the adapter's no-data state
        // until updateStatistics replaces it.
        adapter = new StatsPagerAdapter(this, tripStats);
        pager.setAdapter(adapter);

        // Bind the tabs to the ViewPager
        tabs  = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        // Must precede setViewPager, because the even-width setting is read while the tab views
        // are created.
        tabs.enableDistributeEvenly();
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new PageChangeListener(this));
        tabs.setOnTouchListener(new TabTouchListener(this));

        LocalizedStrings localizedStrings = LocalizedStrings.getInstance();

        ((TextView) findViewById(R.id.headerTextView)).setText(localizedStrings.getString(this, "statistics_title"));
        ((TextView) findViewById(R.id.graphsTitleTextView)).setText(localizedStrings.getString(this, "statistics_charts_title"));
        ((TextView) findViewById(R.id.mostUsedTitleTextView)).setText(localizedStrings.getString(this, "statistics_mostused_title"));
        ((TextView) findViewById(R.id.mostEcoTitleTextView)).setText(localizedStrings.getString(this, "statistics_mosteco_title"));
        ((TextView) findViewById(R.id.mostUsedEmptyTextView)).setText(localizedStrings.getString(this, "statistics_noinfo"));
        ((TextView) findViewById(R.id.mostEcoEmptyTextView)).setText(localizedStrings.getString(this, "statistics_noinfo"));

        // endDate is taken once here, so later loads reuse the same seven-day window.
        endDate = new DateTime();
        startDate = endDate.minusDays(7);

        // Posted so that InitialPageRunnable runs from the pager's message queue after onCreate
        // has returned.
        pager.post(new InitialPageRunnable(this));

        // Show the statistics tip only the first time
        SharedPreferences storedPreferences = PreferenceManager.getDefaultSharedPreferences(StatsActivity.this);
        // Defaults to true when the key is absent. It is written as false before the tip is shown,
        // so the tip appears on one launch only, even if it is never closed.
        boolean isFirstShow = storedPreferences.getBoolean("statstip20170220", true);
        if (isFirstShow) {
            SharedPreferences.Editor settingsEditor = storedPreferences.edit();
            settingsEditor.putBoolean("statstip20170220", false);
            settingsEditor.apply();

            TipData[] data = new TipData[] { new TipData("statstip0_title", "statstip0_description", R.drawable.tip_statistics) };

            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            // Checking the tag first avoids adding a second tip fragment under the same tag.
            Fragment tipsFragment = fragmentManager.findFragmentByTag("tipsFragment");
            if (tipsFragment == null) {
                android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                tipsFragment = TipFragment.newInstance(data);
                // SHOW IT
                fragmentTransaction.add(android.R.id.content, tipsFragment, "tipsFragment");
                fragmentTransaction.commit();
            }
        }
    }

    public void onTipClose(View v)
    {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment tipsFragment = fragmentManager.findFragmentByTag("tipsFragment");
        // Does nothing when no tip is showing, so the close handler can safely fire more than
        // once.
        if (tipsFragment != null) {
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(tipsFragment);
            fragmentTransaction.commit();
        }
    }
}
