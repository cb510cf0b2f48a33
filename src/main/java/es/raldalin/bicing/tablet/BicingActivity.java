/*
 * Runs the tablet home screen, which shows a main menu fragment and a map fragment side by side.
 * It passes button clicks, load results and location updates to whichever tagged fragments
 * ("MainMenu", "Map", "StationList", "Settings", "Help") are attached at the time. BicingManager
 * holds this activity as its current activity only between onResume and onPause, and it also holds
 * the station list. Two spinners, one for station data updates and one for GPS fixes, replace
 * their buttons' icons while shown. The update and location clicks turn them on, onLoadingChanged
 * and onLocationUpdated turn them off, and the saved instance state keeps them across recreation.
 */
package es.raldalin.bicing.tablet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.raldalin.bicing.Analytics;
import es.raldalin.bicing.BicingManager;
import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.LoadingListener;
import es.raldalin.bicing.LocationTracker;
import es.raldalin.bicing.MapFragment;
import es.raldalin.bicing.R;
import es.raldalin.bicing.RateManager;
import es.raldalin.bicing.Route;
import es.raldalin.bicing.RouteListActivity;
import es.raldalin.bicing.RouteListener;
import es.raldalin.bicing.Station;
import es.raldalin.bicing.StationListUpdateListener;
import es.raldalin.bicing.mobile.StationActivity;

public class BicingActivity extends FragmentActivity implements RouteListener, LoadingListener, StationListUpdateListener {

	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_main);

		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		// Fragments are added only on first creation, because on recreation the fragment manager
		// restores them under the same tags, and adding them again would create duplicates.
		if (savedInstanceState == null ) {
			FragmentTransaction ft;
	        ft = getSupportFragmentManager().beginTransaction();
	        ft.add(R.id.fragmentMainMenuLeft, new MainMenuFragment(), "MainMenu");
	        ft.add(R.id.fragmentMainMenuRight, new MapFragment(), "Map");
	        ft.commit();
		}

		Analytics.getInstance().trackPageView("/home");

		RateManager.getInstance().onLaunch(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing here and setting again in onResume means BicingManager never points at this
		// activity while it is paused.
		BicingManager.getInstance().setCurrentActivity(null);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// onRestart runs only when the activity comes back from being stopped, not on first
		// launch, so the manager restarts only for returning visits.
		BicingManager.getInstance().restart();
	}

	@Override
	public void onResume() {
		super.onResume();

		BicingManager.getInstance().setCurrentActivity(this);
		// An empty station list is treated as data not loaded yet, so the update spinner shows
		// until onLoadingChanged hides it.
		if (BicingManager.getInstance().getStations().size()==0)
			showUpdateProgress(true);

	}

	/**
	 * For example, show=true makes the spinner VISIBLE and clears the update button's image so the
	 * spinner takes its place, while show=false sets the spinner to GONE and puts the update icon
	 * back.
	 */
	private void showUpdateProgress(boolean show) {
		ProgressBar progressBarUpdate = (ProgressBar)(findViewById(R.id.progressBarUpdate));
		progressBarUpdate.setVisibility(show ? View.VISIBLE : View.GONE);

		ImageButton ib = (ImageButton) findViewById(R.id.buttonUpdate);
		ib.setImageDrawable(show ? null : getResources().getDrawable(R.drawable.list_icon_update));
	}

	/**
	 * Works like showUpdateProgress, but for the GPS spinner and the GPS button's icon.
	 */
	private void showGpsProgress(boolean show) {
		ProgressBar progressBarGps = (ProgressBar)(findViewById(R.id.progressBarGps));
		progressBarGps.setVisibility(show ? View.VISIBLE : View.GONE);

		ImageButton ib = (ImageButton) findViewById(R.id.buttonGps);
		ib.setImageDrawable(show ? null : getResources().getDrawable(R.drawable.list_icon_gps));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Visibility is read from the views themselves, so the saved flags match whatever the last
		// show call set. The keys must match the ones read in onRestoreInstanceState.
		boolean isUpdateVisible = ((ProgressBar)(findViewById(R.id.progressBarUpdate))).getVisibility()==View.VISIBLE;
		boolean isGpsVisible = ((ProgressBar)(findViewById(R.id.progressBarGps))).getVisibility()==View.VISIBLE;
		outState.putBoolean("indicatorUpdate", isUpdateVisible);
		outState.putBoolean("indicatorGps", isGpsVisible);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Bundle.getBoolean returns false for a missing key, so a spinner with no saved flag comes
		// back hidden.
		boolean isUpdateVisible = savedInstanceState.getBoolean("indicatorUpdate");
		boolean isGpsVisible = savedInstanceState.getBoolean("indicatorGps");
		showUpdateProgress(isUpdateVisible);
		showGpsProgress(isGpsVisible);
	}

	/**
	 * Reached after the location request made in onClickUpdateLocation. It updates the station
	 * list if that fragment is attached, then hides the GPS spinner.
	 */
	@Override
	public final void onLocationUpdated() {
		// Update de StationList
		Fragment f = getSupportFragmentManager().findFragmentByTag("StationList");
        if ((f != null) && (f instanceof StationListFragment))
            ((StationListUpdateListener) f).onLocationUpdated();
        showGpsProgress(false);
	}

	@Override
	public final void showRoute(Route route)
	{
		// The cast has no null check, so this depends on the "Map" fragment that onCreate adds
		// being attached. Several click handlers below look up "Map" the same way.
		MapFragment f = (MapFragment)getSupportFragmentManager().findFragmentByTag("Map");
		f.showRoute(route);
	}

	@Override
	public final void onLoadingChanged(boolean succeeded) {
		// Sends the load result to each attached fragment in turn. The instanceof checks skip any
		// tag that is absent or holds a fragment of another type.
		FragmentManager fr = getSupportFragmentManager();
		// StationList
	    Fragment f = fr.findFragmentByTag("StationList");
        if ((f != null) && (f instanceof StationListFragment))
            ((LoadingListener) f).onLoadingChanged(succeeded);

		// Map
	    f = fr.findFragmentByTag("Map");
        if ((f != null) && (f instanceof MapFragment))
            ((LoadingListener) f).onLoadingChanged(succeeded);

		// MainMenu
	    f = fr.findFragmentByTag("MainMenu");
        if ((f != null) && (f instanceof MainMenuFragment))
            ((LoadingListener) f).onLoadingChanged(succeeded);

		// The update spinner is hidden whether the load succeeded or not.
		showUpdateProgress(false);
    }

	public final void setMasterTitle(String title) {
		TextView tv = (TextView)findViewById(R.id.masterTitle);
		tv.setText(title);
	}

	/**
	 * The id is a key into BicingManager's station map, and the station found there is handed to
	 * the map fragment along with the flag true.
	 */
	public final void showStationById(String id) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("Map");

		if ((fragment != null) && (fragment instanceof MapFragment)) {
			Station station = BicingManager.getInstance().getStationMap().get(id);
			((MapFragment)fragment).onStationClicked(station,true);
		}
	}

// ONCLICKS
	public void onClickBikesButton(View view) {
		MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
		mapFragment.setBikeMode(true);
	}

	public void onClickClearText(View view) {
		MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
		mapFragment.onClickClearText(view);
	}

	public void onClickDetail(View view) {
		// The station travels in the clicked view's tag, so a view without a tag does nothing.
		// StationActivity receives the station's id under the extra "id".
		Station station = (Station) view.getTag();
		if (station != null) {
			Intent intent = new Intent(getBaseContext(), StationActivity.class);
			intent.putExtra("id", station.getId());
		    startActivity(intent);
		}
	}

	public void onClickFavorite(View view) {
		Fragment f = getSupportFragmentManager().findFragmentByTag("StationList");
        if ((f != null) && (f instanceof StationListFragment))
        	((StationListFragment)f).onClickFavorite(view);
	}

	public void onClickLanguage(View view) {
		// The language is changed first, and every label refresh below runs after that switch.
		// Each fragment is refreshed only if it is currently attached under its tag.
		LanguageManager.getInstance().changeLanguage(this);

		FragmentManager fr = getSupportFragmentManager();
    	// MainMenu
	    Fragment f = fr.findFragmentByTag("MainMenu");
        if ((f != null) && (f instanceof MainMenuFragment))
            ((MainMenuFragment) f).refreshLabels();

    	// StationList
	    f = fr.findFragmentByTag("StationList");
        if ((f != null) && (f instanceof StationListFragment))
            ((StationListFragment) f).refreshLabels();

    	// Map
	    f = fr.findFragmentByTag("Map");
        if ((f != null) && (f instanceof MapFragment))
            ((MapFragment) f).refreshLabels();

    	// Settings
	    f = fr.findFragmentByTag("Settings");
        if ((f != null) && (f instanceof SettingsFragment))
            ((SettingsFragment) f).refreshLabels();

    	// Help
	    f = fr.findFragmentByTag("Help");
        if ((f != null) && (f instanceof HelpFragment))
            ((HelpFragment) f).refreshLabels();
	}

	public void onClickMap(View view) {
		MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
		mapFragment.onClickMap(view);
	}

	public void onClickNewRoute(View view) {
		MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
		mapFragment.onClickNewRoute(view);
	}

	public void onClickNews(View view) {
		Analytics.getInstance().trackPageView("/news");
        // Starts whichever installed app handles ACTION_VIEW for this web address.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bicing.cat"));
        startActivity(browserIntent);
	}

	public void onClickRate(View view) {
		RateManager.getInstance().rate(this);
	}

	public void onClickRouteGuideNext(View view) {
		MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
		mapFragment.onClickRouteGuideNext(view);
	}

	public void onClickRouteList(View view) {
		// Salvamos la ruta que tengamos actualmente abierta
		MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
		mapFragment.saveRoute();
		startActivity(new Intent(this, RouteListActivity.class));
	}

	public void onClickSlotsButton(View view) {
		MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
		mapFragment.setBikeMode(false);
	}

	public void onClickUpdateData(View view) {
		// The spinner is shown before the request. This activity is passed to updateStations, and
		// its onLoadingChanged hides the spinner whether or not the load succeeded.
		showUpdateProgress(true);
		BicingManager.getInstance().updateStations(this);
		Analytics.getInstance().trackEvent("tablet","updateStations");
	}

	public void onClickUpdateLocation(View view) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("Map");
		if ((fragment != null) && (fragment instanceof MapFragment)) {
			((MapFragment) fragment).centerOnUser();
		}
		// The GPS spinner stays visible until onLocationUpdated is called on this activity, which
		// is passed to requestLocation.
		showGpsProgress(true);
		LocationTracker.getInstance().requestLocation(this);
		Analytics.getInstance().trackEvent("tablet","updateLocation");
	}

	/**
	 * Unlike onClickUpdateData, this handler starts no BicingManager update here and leaves the
	 * click entirely to the map fragment.
	 */
	public void onClickUpdateStations(View view) {
		MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
		mapFragment.onClickUpdateStations(view);
	}

	public void onClickViaBicing(View view) {
		MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("Map");
		mapFragment.onClickViaBicing(view);
	}

}
