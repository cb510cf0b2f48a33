/*
 * Lists stations in a ListView through StationAdapter, showing either all stations or only
 * favorites depending on the "onlyFavorites" extra. Toolbar actions switch between bikes and
 * slots, cycle the type filter from all to manual to electric and back, reload station data and
 * request a new location. Every change rebuilds the adapter through refreshList, which keeps the
 * scroll position. Reloads show a spinner on their button until the callback onLoadingChanged or
 * onLocationUpdated rebuilds the list and hides it. Mode changes show a custom toast, and user
 * actions are sent to analytics through trackPage.
 */
package es.raldalin.bicing.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.raldalin.bicing.Analytics;
import es.raldalin.bicing.BicingManager;
import es.raldalin.bicing.ErrorDialogs;
import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.LoadingListener;
import es.raldalin.bicing.LocationTracker;
import es.raldalin.bicing.R;
import es.raldalin.bicing.StationFilter;
import es.raldalin.bicing.StationListUpdateListener;

public class StationListActivity extends Activity implements LoadingListener,
	StationListUpdateListener {
	/**
	 * Both buttons are looked up in onCreate, and their icons are swapped to show the current mode
	 * and filter.
	 */
	private ImageButton bikesSlotsButton;
	ImageButton bikeTypeButton;
	
	
	/**
	 * True lists by bikes and false by slots; it starts as true.
	 */
	private boolean bikeMode;
	
	/**
	 * Starts as all and is advanced one step per onClickType.
	 */
	private StationFilter stationFilter;
	
	/**
	 * Read once from the intent; it picks the title, the analytics names and what the adapter
	 * lists.
	 */
	private boolean onlyFavorites;
	
	/**
	 * Holds the last custom toast, or null when none is pending, so that a new toast or onPause
	 * can cancel it.
	 */
	Toast toast;

	
	
	private void showToast(int imageId, String txt) {
		final LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.custom_toast,
			(ViewGroup) findViewById(R.id.customToast));
		((ImageView) layout.findViewById(R.id.imageView)).setImageResource(imageId);
		((TextView) layout.findViewById(R.id.textView)).setText(txt);

		// Cancelling the previous toast first makes quick taps replace the message instead of
		// queueing several of them.
		cancelToast();
		
		toast = new Toast(this);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	
	/**
	 * Null sends a page view (as onCreate does); any other value sends an event, e.g. slots mode
	 * in the full list gives category "stationList" and action "slots".
	 */
	private void trackPage(String stationsMode){
		if (stationsMode == null){
			if (onlyFavorites){
				Analytics.getInstance().trackPageView("/favoritesList");
			}
			else{
				Analytics.getInstance().trackPageView("/stationList");
			}
		}
		else{
			Analytics.getInstance().trackEvent(onlyFavorites ? "favorites" : "stationList", stationsMode);
		}
	}


	private void refreshList() {
		ListView lvStation = (ListView) StationListActivity.this
			.findViewById(R.id.list);
		// The first visible position and the pixel offset of its top are saved; with an empty list
		// the offset falls back to 0.
		int index = lvStation.getFirstVisiblePosition();
		View v = lvStation.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		// A new adapter is built each time so it takes the current mode, filter and favorites
		// setting.
		StationAdapter adapter = new StationAdapter(
			StationListActivity.this, bikeMode,
			stationFilter, onlyFavorites);
		lvStation.setAdapter(adapter);

		// This restores the saved row and offset, so swapping the adapter does not jump back to
		// the top.
		lvStation.setSelectionFromTop(index, top);
	}


	private void setStationsLoading(boolean loading) {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.updateStationsWaitProgressBar);
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);

		ImageButton updateButton = (ImageButton) findViewById(R.id.update);
		// Resource 0 leaves the button without an icon while the spinner is visible.
		updateButton
			.setImageResource(loading ? 0 : R.drawable.list_icon_update);
	}

	
	private void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	
	private void setLocationLoading(boolean loading) {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.updateLocationWaitProgressBar);
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);

		ImageButton updateButton = (ImageButton) findViewById(R.id.gps);
		updateButton.setImageResource(loading ? 0 : R.drawable.list_icon_gps);
	}
	
	
	@Override
	public final void onLocationUpdated() {
		// The list is rebuilt with the new location before the location spinner is hidden.
		refreshList();
		setLocationLoading(false);
	}

	
	@Override
	public final void onLoadingChanged(boolean succeeded) {
		// On failure the current list is kept and an error dialog is shown; the spinner is hidden
		// in both cases.
		if (succeeded) {
			refreshList();
		} else {
			ErrorDialogs.showError(this);
		}
		setStationsLoading(false);
	}

	
	public void onClickBikesSlots(View v) {
		boolean desiredBikeMode;
		if (bikeMode) {
			desiredBikeMode = false;
		} else {
			desiredBikeMode = true;
		}
		// When the mode flips, the icon, toast, list and analytics event all follow the new mode.
		if (bikeMode != desiredBikeMode) {
			bikeMode = desiredBikeMode;
			bikesSlotsButton
				.setImageResource(bikeMode ? R.drawable.list_icon_bike : R.drawable.list_icon_parking);
			
			
			LanguageManager lm = LanguageManager.getInstance();
			
			if (bikeMode) {
				showToast(R.drawable.list_icon_bike, lm.getText(this, "map_toast_bikemode_bikes"));
			} else {
				showToast(R.drawable.list_icon_parking, lm.getText(this, "map_toast_bikemode_slots"));
			}
			
			
			
			refreshList();
			
			trackPage(bikeMode ? "bikes" : "slots");
		
		}
	}
	
	
	public void onClickType(View v) {
		
		LanguageManager lm = LanguageManager.getInstance();
		
		// The three filters form a cycle, and each step updates the toast and the button icon
		// together.
		if(stationFilter == StationFilter.all) {
			stationFilter = StationFilter.onlyManual;
			showToast(R.drawable.map_stationtype_manual, lm.getText(this, "map_toast_stationmode_onlymanual"));
			bikeTypeButton.setImageResource(R.drawable.map_stationtype_manual);
		} else if (stationFilter == StationFilter.onlyManual) {
			stationFilter = StationFilter.onlyElectric;
			showToast(R.drawable.map_stationtype_electric, lm.getText(this, "map_toast_stationmode_onlyelectric"));
			bikeTypeButton.setImageResource(R.drawable.map_stationtype_electric);
		} else if (stationFilter == StationFilter.onlyElectric) {
			stationFilter = StationFilter.all;
			showToast(R.drawable.map_stationtype_all, lm.getText(this, "map_toast_stationmode_all"));
			bikeTypeButton.setImageResource(R.drawable.map_stationtype_all);
		}
		
		refreshList();
		
		// The event names the new filter, e.g. moving from all to onlyManual sends "manualBikes".
		trackPage(stationFilter == StationFilter.all ? "allBikes" : stationFilter == StationFilter.onlyElectric ? "electricBikes" : "manualBikes");
		
	}
	

	public void onClickUpdateData(View v) {
		// The spinner stays on until onLoadingChanged is called back.
		setStationsLoading(true);
		BicingManager.getInstance().updateStations(this);
		trackPage("updateStations");
	}

	
	/**
	 * The spinner stays on until onLocationUpdated is called back.
	 */
	public void onClickUpdateLocation(View v) {
		setLocationLoading(true);
		LocationTracker.getInstance().requestLocation(this);
		trackPage("updateLocation");
	}

	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stationlist);
		
		bikeTypeButton = (ImageButton) findViewById(R.id.bikeTypeButton);
		bikesSlotsButton = (ImageButton) findViewById(R.id.bikesSlotsButton);
		
		// Both spinners start hidden, with their button icons shown.
		setStationsLoading(false);
		setLocationLoading(false);

		// Mode and filter are reset on every create and are not restored from savedInstanceState.
		stationFilter = StationFilter.all;
		bikeMode = true;
		
		Intent intent = getIntent();
		onlyFavorites = intent.getBooleanExtra("onlyFavorites", false);
		

		ListView list = (ListView) findViewById(R.id.list);
		// Row taps are handled by StationItemClickListener.
		list.setOnItemClickListener(new StationItemClickListener(this));
		
		
		
		// Tracking:
		trackPage(null);

		LanguageManager lm = LanguageManager.getInstance();
		TextView tv = (TextView) findViewById(R.id.listTopBar);
		if (onlyFavorites) {
			tv.setText(lm.getText(this, "favorites_title"));
		} else {			
			tv.setText(lm.getText(this, "station_list_title"));
		}
		
        
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Cancelling the toast here keeps it from staying on screen over the next activity.
		cancelToast();
		BicingManager.getInstance().setCurrentActivity(null);
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		BicingManager.getInstance().restart();
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		BicingManager.getInstance().setCurrentActivity(this);
		// The list is rebuilt on every resume, so changes made while another screen was in front
		// appear here.
		refreshList();
		// With no stations loaded yet, the data spinner is shown, and only onLoadingChanged turns
		// it off.
		if(BicingManager.getInstance().getStations().size() == 0){
			setStationsLoading(true);
		}
		
		ListView list = (ListView) findViewById(R.id.list);
		// The empty-favorites notice is a local toast, not stored in the toast field, so
		// cancelToast does not cancel it.
		if (onlyFavorites && list.getCount() == 0){
			Toast toast = Toast.makeText(this, LanguageManager.getInstance().getText(this, "favorites_emptylist"), Toast.LENGTH_LONG);
			toast.show();
		}
		
	}

	
}
