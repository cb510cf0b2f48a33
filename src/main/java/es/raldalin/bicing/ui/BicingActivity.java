/*
 * Main menu screen: each button handler either starts a screen or hands off to an app-wide
 * singleton, and button captions come from LocalizedStrings so a language switch can relabel them
 * in place. While the activity is in the foreground it is registered with BicingSession: it is set
 * in onResume and cleared to null in onPause. The session is also refreshed when the activity
 * restarts after being stopped.
 */
package es.raldalin.bicing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import es.raldalin.bicing.AppSession;
import es.raldalin.bicing.R;
import es.raldalin.bicing.data.BicingSession;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;
import es.raldalin.bicing.mobile.InfoBicingActivity;
import es.raldalin.bicing.mobile.StationListActivity;

public class BicingActivity extends Activity {

    /**
     * Looks up each caption by key on every call, so running it again after a language change
     * shows the new language without recreating the activity. The infobicing caption is fixed HTML
     * with a bold second part and is not localized.
     */
    private void updateButtonLabels() {
        LocalizedStrings strings = LocalizedStrings.getInstance();
        
        Button languageButton = (Button) findViewById(R.id.languageButton);
        languageButton.setText(strings.getString(this, "main_menu_language"));

        Button stationListButton = (Button) findViewById(R.id.stationListButton);
        stationListButton.setText(strings.getString(this, "main_menu_stationlist"));

        Button mapButton = (Button) findViewById(R.id.mapButton);
        mapButton.setText(strings.getString(this, "main_menu_map"));

        Button favoritesButton = (Button) findViewById(R.id.favoritesButton);
        favoritesButton.setText(strings.getString(this, "main_menu_favorites"));
        
        Button infobicingButton = (Button) findViewById(R.id.infobicingButton);
        infobicingButton.setText(Html.fromHtml("info<b>bicing</b>"));
    }
    
	public void onClickFavorites(View v) {
		// Reuses the station list screen; the onlyFavorites extra set to true restricts it to
		// favorites.
		Intent i = new Intent(this, StationListActivity.class);
		i.putExtra("onlyFavorites", true);
		startActivity(i);
	}

	public void onClickInfoBicing(View v) {
		startActivity(new Intent(this, InfoBicingActivity.class));
	}

	public void onClickLanguage(View v) {
		LocalizedStrings strings = LocalizedStrings.getInstance();
		// The language must change before the labels are rebuilt, because updateButtonLabels reads
		// strings in the current language.
		strings.changeLanguage(this);
		updateButtonLabels();
	}

	public void onClickMap(View v) {
		startActivity(new Intent(this, MapActivity.class));
	}

	public void onClickRate(View v) {
		AppSession.getInstance().rateApp(this);
	}
	
	public void onClickStationList(View v) {
		startActivity(new Intent(this, StationListActivity.class));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The layout is shared with the older version's menu, whose help screen this one doesn't have.
		findViewById(R.id.helpButton).setVisibility(View.GONE);

        AnalyticsTracker.getInstance().trackPageView("/home");
        
    	updateButtonLabels();
		AppSession.getInstance().onMainScreenCreated(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BicingSession.getInstance().setActivity(null);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		BicingSession.getInstance().refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		BicingSession.getInstance().setActivity(this);
	}
	
}
