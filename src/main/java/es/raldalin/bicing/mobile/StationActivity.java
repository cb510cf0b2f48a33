/*
 * Shows the details of one bike station, looked up in BicingManager's station map by the "id"
 * intent extra, and lets the user mark it as a favorite, open a nearby station or open the map.
 * onCreate fills the layout once with the station's name, address, type, bike and slot counts,
 * height, distance from the last known location, last update time, favorite state and one tappable
 * row per nearby station. The click handlers use the stationId that onCreate stores, so they
 * depend on it having run. Nearby rows carry their Station as the view tag, and
 * onClickNearbyStation reads that tag back. onResume and onPause set and clear this activity as
 * BicingManager's current activity.
 */
package es.raldalin.bicing.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import es.raldalin.bicing.BicingManager;
import es.raldalin.bicing.DeviceUtils;
import es.raldalin.bicing.Analytics;
import es.raldalin.bicing.FavoritesManager;
import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.LocationTracker;
import es.raldalin.bicing.R;
import es.raldalin.bicing.Station;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class StationActivity extends Activity {
	/**
	 * Read from the "id" extra in onCreate and null when the extra is missing; it is passed as is
	 * to FavoritesManager, to the map screen and to analytics.
	 */
	private String stationId;

	/**
	 * Utiliza el 'FLAG_ACTIVITY_CLEAR_TOP' para que cuando el usuario vuelva a
	 * iniciar la 'BicingActivity', se destruyan todas las 'Activities' que hay
	 * encima de esta ('StationActivity' y 'StationListActivity').
	 */
	public void onClickBackToMainMenu(View v) {
		Intent intent = new Intent(this, BicingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Replaces the default transition with a slide for this start only.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void onClickFavorite(View view) {
		CheckBox checkBox = (CheckBox) view;
		// When the click handler runs, the box has already toggled, so checked means the station
		// is being added as a favorite.
		boolean favorite = checkBox.isChecked();
		FavoritesManager.setFavorite(this, stationId, favorite);
	}

	public void onClickNearbyStation(View view) {
		// Each tap starts another StationActivity on top of this one, so browsing nearby stations
		// stacks screens until onClickBackToMainMenu clears them.
		Intent goToStation = new Intent(getBaseContext(), StationActivity.class);
		Station station = (Station) view.getTag();
		// Only the nearby rows built in onCreate carry a Station tag; a tap on a view without a
		// tag starts nothing.
		if (station != null) {
			goToStation.putExtra("id", station.getId());
			startActivity(goToStation);
		}
	}

	public void onClickViewMap(View view) {
		Intent intent = new Intent(this, MapActivity.class);
		// The map receives the id under a different key, "stationSelected", and gets null if this
		// screen was started without an id.
		intent.putExtra("stationSelected", stationId);
		startActivity(intent);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		stationId = intent.getStringExtra("id");

		setContentView(R.layout.station);
		
		// The page path ends with the raw id, so id "12" gives "/station/12" and a missing id
		// gives "/station/null".
		Analytics.getInstance().trackPageView("/station/" + stationId);
		
		
		

		TextView labelDetails = (TextView) findViewById(R.id.labelDetails);
		labelDetails.setText(LanguageManager.getInstance().getText(this, "station_details"));
		
		// Without an id, or with one the station map lacks, only the details label is set, and
		// every station row keeps its layout defaults.
		if (stationId != null && BicingManager.getInstance().getStationMap().get(stationId) != null) {
			Map<String, Station> stationMap = BicingManager.getInstance()
				.getStationMap();
			Station station = stationMap.get(stationId);
			Location location = LocationTracker.getInstance()
				.getLastLocation();
			// This must run before getDistance is read for the distance row, so the shown value
			// uses the latest known location.
			station.updateDistance(location);
			TextView listTitle = (TextView) findViewById(R.id.listTitle);
			listTitle.setText(station.getName());

			TextView address = (TextView) findViewById(R.id.details_row1_text);
			address.setText(station.getAddress());

			boolean isElectric = station.isElectric();
			
			TextView details_row_type_text = (TextView) findViewById(R.id.details_row_type_text);
			details_row_type_text.setText(LanguageManager.getInstance().getText(this, "station_details_type"));
			
			TextView details_row_type_value = (TextView) findViewById(R.id.details_row_type_value);
			details_row_type_value.setText(LanguageManager.getInstance().getText(this, isElectric ? "station_details_type_electric" : "station_details_type_manual"));
			ImageView details_row_type_image = (ImageView) findViewById(R.id.details_row_type_image);
			Drawable draw = isElectric ? getResources().getDrawable(R.drawable.type_electric) : getResources().getDrawable(R.drawable.type_manual);
			details_row_type_image.setImageDrawable(draw);

			
			TextView details_row2_text = (TextView) findViewById(R.id.details_row2_text);
			details_row2_text.setText(LanguageManager.getInstance().getText(this, "station_details_bikes"));
			
			int bikes = station.getBikes();
			ImageView details_row2_image = (ImageView) findViewById(R.id.details_row2_image);
			// Bikes: 0 shows the red icon, 1 to 4 show yellow, and 5 or more keep the layout's
			// default image, so 3 bikes shows yellow.
			if (bikes < 5) {
				Drawable drawBikes = bikes == 0 ? getResources().getDrawable(R.drawable.ic_bike_red) : getResources().getDrawable(R.drawable.ic_bike_yellow);
				details_row2_image.setImageDrawable(drawBikes);
			}
			
			TextView details_row2_value = (TextView) findViewById(R.id.details_row2_value);
			// The empty string turns the count into text, because setText with a bare int would
			// treat it as a string resource id.
			details_row2_value.setText("" + bikes);

			
			TextView details_row3_text = (TextView) findViewById(R.id.details_row3_text);
			details_row3_text.setText(LanguageManager.getInstance().getText(this, "station_details_slots"));
			
			ImageView details_row3_image = (ImageView) findViewById(R.id.details_row3_image);
			int slots = station.getSlots();
			
			// Slots follow the same thresholds as bikes, with orange in place of yellow for 1 to
			// 4.
			if (slots < 5) {
				Drawable drawSlots = slots == 0 ? getResources().getDrawable(R.drawable.ic_parking_red) : getResources().getDrawable(R.drawable.ic_parking_orange);
				details_row3_image.setImageDrawable(drawSlots);
			}
			
			TextView details_row3_value = (TextView) findViewById(R.id.details_row3_value);
			details_row3_value.setText("" + slots);

			String strMeters = LanguageManager.getInstance().getText(this, "station_list_meters");
			
			TextView details_row4_text = (TextView) findViewById(R.id.details_row4_text);
			details_row4_text.setText(LanguageManager.getInstance().getText(this, "station_details_height"));
			TextView details_row4_value = (TextView) findViewById(R.id.details_row4_value);
			// For example, a height of 12 shows as "12" followed by a space and the localized
			// meters word.
			details_row4_value.setText(station.getHeight() + " " + strMeters);

			
			TextView details_row5_text = (TextView) findViewById(R.id.details_row5_text);
			details_row5_text.setText(LanguageManager.getInstance().getText(this, "station_details_distance"));
			TextView details_row5_value = (TextView) findViewById(R.id.details_row5_value);
			// The distance is rounded to whole meters, so 123.6 shows as "124".
			details_row5_value.setText("" + Math.round(station.getDistance()) + " " + strMeters);


			TextView details_row6_text = (TextView) findViewById(R.id.details_row6_text);
			details_row6_text.setText(LanguageManager.getInstance().getText(this, "station_details_map"));


			
			TextView lastUpdateTextView = (TextView) findViewById(R.id.lastUpdate);
			Date lastUpdate = BicingManager.getInstance().getLastUpdate();
			// If the manager has no update time, this stays empty and the label is followed only
			// by a space.
			String lastUpdateStr = "";
			
			if (lastUpdate != null) {
				// An update from today shows only the localized "today" text and the HH:mm time;
				// an older one shows the full date and time.
				if (DeviceUtils.isToday(lastUpdate)) {
					SimpleDateFormat sDF = new SimpleDateFormat("HH:mm",
						Locale.ENGLISH);
					lastUpdateStr = LanguageManager.getInstance().getText(this, "station_details_today")
						+ " " + sDF.format(lastUpdate);
				} else {
					SimpleDateFormat sDF = new SimpleDateFormat(
						"dd/MM/yyyy HH:mm", Locale.ENGLISH);
					lastUpdateStr = sDF.format(lastUpdate);
				}
			}
			
			
			lastUpdateTextView.setText(LanguageManager.getInstance().getText(this, "station_lastupdate") + " " + lastUpdateStr);
			
			
			TextView labelFavorites = (TextView) findViewById(R.id.labelFavorites);
			labelFavorites.setText(LanguageManager.getInstance().getText(this, "station_favorites"));
			
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxFavorite);
			checkBox.setText(LanguageManager.getInstance().getText(this, "station_favorites_add"));
			// Only the starting state comes from the station; later toggles are written through
			// onClickFavorite.
			checkBox.setChecked(station.isFavorite());
			
			TextView labelNearbyStations = (TextView) findViewById(R.id.labelNearbyStations);
			labelNearbyStations.setText(LanguageManager.getInstance().getText(this, "station_nearbyStations"));
			
			
			
			View view;

			ViewGroup layoutNearbyStations = (ViewGroup) findViewById(R.id.layoutNearbyStations);
			String[] nearbyIds = station.getNearbyIds();

			// With no nearby ids, the section shows only its label.
			if (nearbyIds != null) {
				final int nearbyCount = nearbyIds.length;

				for (int i = 0; i < nearbyCount; i++) {
					// Ids that are not in the station map are skipped without a row.
					Station nearbyStation = stationMap.get(nearbyIds[i]);
					if (nearbyStation != null) {
						view = LayoutInflater.from(this)
							.inflate(R.layout.station_nearby_item,
								layoutNearbyStations, false);
						// onClickNearbyStation reads this tag to know which station to open.
						view.setTag(nearbyStation);
						layoutNearbyStations.addView(view);

						TextView text = (TextView) view
							.findViewById(R.id.nearbyStationTitle);
						text.setText(nearbyStation.getName());

						// Añadimos separador si no es el ultimo elemento
						if (i + 1 < nearbyCount) {
							view = LayoutInflater.from(getBaseContext())
								.inflate(R.layout.table_separator_item,
									layoutNearbyStations, false);
							layoutNearbyStations.addView(view);
						}
					}
				}
			}

			ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
			// After rows are added, the scroll view is asked to lay out and redraw again so its
			// scroll range includes them.
			scrollView.requestLayout();
			scrollView.invalidate();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// BicingManager points at this activity only between onResume and onPause.
		BicingManager.getInstance().setCurrentActivity(null);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		// This runs each time the activity comes back from being stopped, before onResume sets it
		// as current again.
		BicingManager.getInstance().restart();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		BicingManager.getInstance().setCurrentActivity(this);
	}
}
