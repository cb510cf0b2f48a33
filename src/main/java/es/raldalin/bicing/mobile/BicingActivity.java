/*
 * Main menu. Each button starts another screen, switches the language, or hands off to
 * RateManager. Labels come from LanguageManager and are re-read after a language change, so the
 * menu updates in place. The click handlers are public with a single View parameter, the signature
 * an android:onClick attribute requires. While resumed, the activity is BicingManager's current
 * activity.
 */
package es.raldalin.bicing.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import es.raldalin.bicing.Analytics;
import es.raldalin.bicing.BicingManager;
import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.RateManager;
import es.raldalin.bicing.R;

public class BicingActivity extends Activity
{
	/**
	 * Called from onCreate and after each language change. The info button keeps fixed text with
	 * "bicing" in bold, so it reads the same in every language.
	 */
	private void updateButtonLabels()
    {
    	LanguageManager manager = LanguageManager.getInstance();

    	Button languageButton = (Button)findViewById(R.id.languageButton);
    	languageButton.setText(manager.getString(this, "main_menu_language"));

    	Button stationListButton = (Button)findViewById(R.id.stationListButton);
    	stationListButton.setText(manager.getString(this, "main_menu_stationlist"));
    	
    	Button mapButton = (Button)findViewById(R.id.mapButton);
    	mapButton.setText(manager.getString(this, "main_menu_map"));

    	Button favoritesButton = (Button)findViewById(R.id.favoritesButton);
    	favoritesButton.setText(manager.getString(this, "main_menu_favorites"));

    	Button infoButton = (Button)findViewById(R.id.infobicingButton);
		infoButton.setText(Html.fromHtml("info<b>bicing</b>"));
    }

    public void onClickFavorites(View view)
    {
        // Favorites reuses StationListActivity with onlyFavorites set to true; onClickStationList
        // starts the same activity without the extra.
        Intent intent = new Intent(this, StationListActivity.class);
        intent.putExtra("onlyFavorites", true);
        startActivity(intent);
    }

    public void onClickHelp(View view)
    {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    public void onClickInfoBicing(View view)
    {
        Intent intent = new Intent(this, InfoBicingActivity.class);
        startActivity(intent);
    }

    public void onClickLanguage(View view)
    {
        // The language is changed first, so updateButtonLabels reads its strings in the new
        // language.
        LanguageManager.getInstance().changeLanguage(this);
        updateButtonLabels();
    }

    public void onClickMap(View view)
    {
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
    }
    
    public void onClickRate(View view)
    {
    	RateManager.getInstance().rate(this);
    }

    public void onClickStationList(View view)
    {
        Intent intent = new Intent(this, StationListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
		        
    	Analytics.getInstance().trackPageView("/home");

        updateButtonLabels();

        // onLaunch runs on every creation of this activity, including re-creation after a
        // configuration change such as rotation.
        RateManager.getInstance().onLaunch(this);        
    }

    @Override
    public void onPause()
    {
        super.onPause();
        BicingManager.getInstance().setCurrentActivity(null);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        BicingManager.getInstance().restart();
    }

    @Override
    public void onResume()
    {
    	super.onResume();       
        BicingManager.getInstance().setCurrentActivity(this);        
    }
}
