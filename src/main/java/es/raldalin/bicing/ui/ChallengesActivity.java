/*
 * Shows challenges in an expandable list and lets the user activate one. The challenges field is
 * the shared state: null means a load or activation is in flight and the wait view is shown.
 * refreshViews must run after each change so that the wait view and the adapter follow that state.
 * Loading and activating both cancel the previous request before starting a new one, and their
 * listeners receive this activity. On the first entry, a one-time tip fragment is shown until
 * onTipClose removes it.
 */
package es.raldalin.bicing.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.ApiClient;
import es.raldalin.bicing.model.Challenge;
import es.raldalin.bicing.model.TipData;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;

import java.util.ArrayList;

public class ChallengesActivity extends FragmentActivity {

    @SuppressWarnings("unused")
    private static final String TAG = ChallengesActivity.class.getSimpleName();
    
    ArrayList<Challenge> challenges;

    private ExpandableListView challengesList;
    private ChallengesAdapter challengesAdapter;

    private View waitView;
    
    /**
     * At most one request is tracked. Each new load or activation first calls cancel() on the previous
     * one.
     */
    Request pendingRequest;

    /**
     * Once the group has been laid out, removes the listener and fixes the group width
     * to a multiple of the column count. Returns 0 while the width is still unknown.
     */
    protected static int setColumnWidth(ViewGroup views, int columnCount, ViewTreeObserver.OnGlobalLayoutListener listener) {
        int width;
        int w = views.getWidth();
        // A width of 0 means the group is not laid out yet; the listener stays registered, so a
        // later layout pass can retry.
        if (w == 0) {
            width = 0;
        } else {
            // removeOnGlobalLayoutListener exists from API 16; older versions only have the
            // earlier-named method.
            if (Build.VERSION.SDK_INT >= 16) {
                views.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            } else {
                views.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            }
            // Rounds down to a whole multiple: a width of 1000 with 3 columns gives 333 * 3 = 999.
            width = (w / columnCount) * columnCount;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            views.setLayoutParams(layoutParams);
        }
        return width;
    }
    
	void activateChallenge(String uuid) {
		// Clearing the list first shows the wait view until the activation response arrives.
		challenges = null;
        refreshViews();

		if (pendingRequest != null) {
			pendingRequest.cancel();
		}

		pendingRequest = ApiClient.getInstance(this).activateChallenge(uuid,
				new ChallengesSuccessListener(this),
				new ChallengesErrorListener(this));
	}

    final void refreshViews() {
        // Only whether challenges is null decides the wait view; an empty list still hides it.
        waitView.setVisibility((challenges == null) ? View.VISIBLE : View.GONE);
        challengesAdapter.notifyDataSetChanged();
    }
	
	private void loadChallenges() {
		challenges = null;
        refreshViews();

		if (pendingRequest != null) {
			pendingRequest.cancel();
		}

		pendingRequest = ApiClient.getInstance(this).loadChallenges(new ChallengesLoadSuccessListener(this),
				new ChallengesLoadErrorListener(this));
	}

	public void onClickActivate(View v) {
    	// The button's tag must hold an Integer index into challenges.
    	int position = (Integer) v.getTag();
		Challenge selectedChallenge = challenges.get(position);

		// Switching away from an already active challenge needs confirmation; the confirm listener
		// receives the selected challenge.
		boolean hasActiveChallenge = (Challenge.findActive(challenges) != null);
    	
		if (hasActiveChallenge) {
			LocalizedStrings ls = LocalizedStrings.getInstance();
			Dialog dialog = DialogUtils.createDialogBuilder(this)
				.setTitle(ls.getString(this, "dialog_notice"))
				.setMessage(ls.getString(this, "challenge_changenotice"))
				.setPositiveButton(ls.getString(this, "dialog_ok"), new ActivateConfirmListener(this, selectedChallenge))
				.setNegativeButton(ls.getString(this, "dialog_cancel"), null)
				.create();
			dialog.show();
		} else {
			activateChallenge(selectedChallenge.getId());
		}
	}

    public void onClickChallenge(View v) {
    	// A null view leaves position at -1, which matches no group, so every group is collapsed
    	// and none is expanded.
    	int position = -1;
    	if (v != null) {
    		position = (Integer) v.getTag();
    	}
    	// Tapping an expanded group collapses it; tapping another group collapses all the rest
    	// first, so only the tapped group stays open.
    	if (challengesList.isGroupExpanded(position)) {
    		challengesList.collapseGroup(position);
    	} else {
    		// collapse expanded groups
    		int groupCount = challengesAdapter.getGroupCount();
    		for (int i = 0; i < groupCount; i++) {
    			if (i != position) {
    				challengesList.collapseGroup(i);
    			}
    		}
    		if (position >= 0) {
    			challengesList.expandGroup(position, true);
    		} 
    	}
    }

    public void onClickChallengesRefresh(View v) {
    	loadChallenges();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenges_activity);
        
        AnalyticsTracker.getInstance().trackPageView("/challenges");

        waitView = findViewById(R.id.waitView);
        
        challengesList = (ExpandableListView) findViewById(R.id.challengesListView);
        challengesAdapter = new ChallengesAdapter(this, this);
        challengesList.setAdapter(challengesAdapter);
        challengesList.setDividerHeight(DialogUtils.dpToPx(this, -10));

		// Cached challenges skip the network load; without them, loadChallenges shows the wait
		// view and fetches the list.
		final ArrayList<Challenge> preloadedChallenges = ApiClient.getInstance(this).getCachedChallenges();
		if (preloadedChallenges != null) {
			challenges = preloadedChallenges;
            refreshViews();
		} else {
			loadChallenges();
		}
        
        LocalizedStrings ls = LocalizedStrings.getInstance();
        ((TextView) findViewById(R.id.headerTextView)).setText(ls.getString(this, "challenge_title"));
        
        final String showChallengesTipKey = "challengetip_20170220";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true and is written false before the tip is shown, so the tip
        // appears on the first visit only.
        if (preferences.getBoolean(showChallengesTipKey, true)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(showChallengesTipKey, false);
			editor.apply();

			TipData[] tips = new TipData[] {
					new TipData("challengestip0_title", "challengestip0_description", R.drawable.tip_challenges)
			};

            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag("tipsFragment");
            // Checking the tag first avoids adding a second tip fragment if one is already
            // attached.
            if (f == null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(android.R.id.content, TipFragment.newInstance(tips), "tipsFragment");
                transaction.commit();
            }
    	}
    }

    public void onTipClose(View v) {
    	FragmentManager fm = getSupportFragmentManager();
    	// Uses the same tag as onCreate; a second close finds no fragment and does nothing.
    	Fragment f = fm.findFragmentByTag("tipsFragment");
    	if (f != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(f);
            transaction.commit();
    	}
    }
}
