/*
 * Shows one bike station's details, found by the "id" intent extra in BicingSession's station map:
 * type, bikes, slots, height, distance, last update time, a favorite checkbox and nearby stations.
 * Favorites live in the "FavoritesFile" preferences as a comma-separated id string under
 * "favorites", and onClickFavorite keeps that string in line with the station's in-memory flag.
 * Each nearby row is tagged with its Station, so onClickNearbyStation opens another
 * StationActivity for it. The activity registers itself with the session in onResume, clears that
 * in onPause, and asks the session to refresh in onRestart.
 */
package es.raldalin.bicing.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.BicingSession;
import es.raldalin.bicing.model.Station;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;
import es.raldalin.bicing.utils.LocationHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class StationActivity extends Activity {
	private String stationId;

	public void onClickBackToMainMenu(View v) {
		Intent intent = new Intent(this, DrawerActivity.class);
		// CLEAR_TOP returns to an existing DrawerActivity and closes the activities above it,
		// rather than stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void onClickFavorite(View v) {
		boolean isChecked = ((CheckBox) v).isChecked();

		String selectedId = this.stationId;
		// A station missing from the session map changes nothing. Otherwise its in-memory flag is
		// set before the stored list is updated.
		Station selectedStation = BicingSession.getInstance().getStationMap().get(selectedId);
		if (selectedStation == null) return;

		selectedStation.setFavorite(isChecked);

		SharedPreferences prefs = getSharedPreferences("FavoritesFile", MODE_PRIVATE);

		String favsString = prefs.getString("favorites", "");
		// Splitting an empty string gives one empty element, which is why the removal loop skips
		// empty ids.
		String[] favsList = favsString.split(",");

		boolean alreadyFav = org.apache.commons.lang3.ArrayUtils.contains(favsList, selectedId);

		// Adding appends with a comma only when the string is not empty, e.g. "12,7" plus 30 gives
		// "12,7,30", and "" plus 30 gives "30".
		if (isChecked && !alreadyFav) {
			favsString += favsString.length() > 0 ? "," : "";
			favsString += selectedId;

			AnalyticsTracker.getInstance().trackEvent("favorites", "add", selectedId);

		} else if (!isChecked && alreadyFav) {

			// Removal rebuilds the string from the remaining ids, e.g. removing 7 from "12,7,30"
			// gives "12,30".
			favsString = "";
			for (String favoriteId : favsList) {
				if (favoriteId.length() > 0 && !favoriteId.equals(selectedId)) {
					favsString += favsString.length() > 0 ? "," : "";
					favsString += favoriteId;
				}
			}

			AnalyticsTracker.getInstance().trackEvent("favorites", "remove", selectedId);

		}

		// The string is written back even when neither branch changed it.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("favorites", favsString);
		editor.apply();

	}

	public void onClickNearbyStation(View v) {
		Intent intent = new Intent(getBaseContext(), StationActivity.class);
		Station station = (Station) v.getTag();
		// Rows without a Station tag open nothing.
		if (station != null) {
			intent.putExtra("id", station.getId());
			startActivity(intent);
		}
	}

	public void onClickViewMap(View v) {
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra("stationSelected", this.stationId);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		{
			Intent intent = getIntent();
			// A missing extra leaves stationId null, which leads to the invalid-station toast at
			// the end.
			this.stationId = intent.getStringExtra("id");
		}

		setContentView(R.layout.station);

		AnalyticsTracker.getInstance().trackScreen("/station/" + this.stationId);

		LocalizedStrings localized = LocalizedStrings.getInstance();

		{
			TextView view = (TextView) findViewById(R.id.labelDetails);
			view.setText(localized.getString(this, "station_details"));
		}

		boolean displayingStation = false;
		if (this.stationId != null) {
			BicingSession session = BicingSession.getInstance();
			Map<String, Station> stations = session.getStationMap();
			if (stations != null && stations.containsKey(this.stationId)) {
				displayingStation = true;
				Station station = stations.get(this.stationId);
				// Distance is recomputed from the last known location each time the screen is
				// created.
				station.setDistance(LocationHelper.getInstance().getLastLocation());

				{
					TextView view = (TextView) findViewById(R.id.listTitle);
					view.setText(station.getName());
				}
				{
					TextView view = (TextView) findViewById(R.id.details_row1_text);
					view.setText(station.getAddress());
				}

				boolean isElectric = station.isElectric();

				{
					TextView view = (TextView) findViewById(R.id.details_row_type_text);
					view.setText(LocalizedStrings.getInstance().getString(this, "station_details_type"));
				}
				{
					TextView view = (TextView) findViewById(R.id.details_row_type_value);
					view.setText(LocalizedStrings.getInstance().getString(this, isElectric ? "station_details_type_electric" : "station_details_type_manual"));
				}

				{
					ImageView view = (ImageView) findViewById(R.id.details_row_type_image);
					view.setImageDrawable(getResources().getDrawable(isElectric ? R.drawable.type_electric : R.drawable.type_manual));
				}

				{
					TextView view = (TextView) findViewById(R.id.details_row2_text);
					view.setText(LocalizedStrings.getInstance().getString(this, "station_details_bikes"));
				}
				int bikes = station.getBikes();

				// Below five bikes the icon is red at zero and yellow from one to four; five or
				// more keeps the layout's default image.
				if (bikes < 5) {
					ImageView view = (ImageView) findViewById(R.id.details_row2_image);
					view.setImageDrawable(getResources().getDrawable(bikes == 0 ? R.drawable.ic_bike_red : R.drawable.ic_bike_yellow));
				}

				{
					TextView view = (TextView) findViewById(R.id.details_row2_value);
					view.setText(String.valueOf(bikes));
				}
				{
					TextView view = (TextView) findViewById(R.id.details_row3_text);
					view.setText(LocalizedStrings.getInstance().getString(this, "station_details_slots"));
				}

				int slots = station.getSlots();

				// Slots follow the same scale: red at zero, orange from one to four.
				if (slots < 5) {
					ImageView view = (ImageView) findViewById(R.id.details_row3_image);

					view.setImageDrawable(getResources().getDrawable(slots == 0 ? R.drawable.ic_parking_red : R.drawable.ic_parking_orange));
				}

				{
					TextView view = (TextView) findViewById(R.id.details_row3_value);
					view.setText(String.valueOf(slots));
				}

				String unit = LocalizedStrings.getInstance().getString(this, "station_list_meters");

				{
					TextView view = (TextView) findViewById(R.id.details_row4_text);
					view.setText(LocalizedStrings.getInstance().getString(this, "station_details_height"));
				}
				{
					TextView view = (TextView) findViewById(R.id.details_row4_value);
					view.setText(station.getHeight() + " " + unit);
				}

				{
					TextView view = (TextView) findViewById(R.id.details_row5_text);
					view.setText(LocalizedStrings.getInstance().getString(this, "station_details_distance"));
				}

				// Distances of 15000 or more show "-". Below that the value is rounded, e.g.
				// 14999.6 shows as 15000 with the unit.
				boolean distanceValid = station.getDistance() < 15000;

				{
					TextView view = (TextView) findViewById(R.id.details_row5_value);
					view.setText(distanceValid ? (Math.round(station.getDistance()) + " " + unit) : "-");
				}

				{
					TextView view = (TextView) findViewById(R.id.details_row6_text);
					view.setText(LocalizedStrings.getInstance().getString(this, "station_details_map"));
				}

				{
					String dateString = "";
					TextView view = (TextView) findViewById(R.id.lastUpdate);

					Date lastUpdateDate = BicingSession.getInstance().getLastUpdate();
					if (lastUpdateDate != null) {
						Calendar today = Calendar.getInstance();
						today.setTime(new Date());

						Calendar calendar = Calendar.getInstance();
						calendar.setTime(lastUpdateDate);

						// Same day means year, month and day of month all match. The time alone is
						// shown after the localized "today" text; otherwise the full
						// day/month/year and time.
						boolean lastSameDay = calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
						                              && calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);

						if (lastSameDay) {
							SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
							dateString = LocalizedStrings.getInstance().getString(this, "station_details_today");
							dateString += " " + formatter.format(lastUpdateDate);
						} else {
							SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
							dateString = formatter.format(lastUpdateDate);
						}
					}

					// With no last-update date, only the label and a trailing space are shown.
					view.setText(LocalizedStrings.getInstance().getString(this, "station_lastupdate") + " " + dateString);
				}

				{
					TextView view = (TextView) findViewById(R.id.labelFavorites);
					view.setText(LocalizedStrings.getInstance().getString(this, "station_favorites"));
				}

				{
					CheckBox cb = (CheckBox) findViewById(R.id.checkBoxFavorite);
					cb.setText(LocalizedStrings.getInstance().getString(this, "station_favorites_add"));
					cb.setChecked(station.isFavorite());
				}

				{
					TextView view = (TextView) findViewById(R.id.labelNearbyStations);
					view.setText(LocalizedStrings.getInstance().getString(this, "station_nearbyStations"));
				}

				ViewGroup nearbyStationsView = (ViewGroup) findViewById(R.id.layoutNearbyStations);

				String[] nearbyStationsIds = station.getNearbyIds();
				if (nearbyStationsIds != null) {
					// Ids missing from the station map are skipped. A separator follows each found
					// row unless its id is the last entry in the array.
					for (int i = 0, count = nearbyStationsIds.length; i < count; ++i) {
						String id = nearbyStationsIds[i];
						Station nearbyStation = stations.get(id);
						if (nearbyStation != null) {
							LayoutInflater li = LayoutInflater.from(this);
							LinearLayout nearbyRow = (LinearLayout) li.inflate(R.layout.station_nearby_item, nearbyStationsView, false);
							nearbyRow.setTag(nearbyStation);
							nearbyStationsView.addView(nearbyRow);

							TextView nearbyStationTitle = (TextView) nearbyRow.findViewById(R.id.nearbyStationTitle);
							nearbyStationTitle.setText(nearbyStation.getName());

							if (i + 1 < count) {
								LayoutInflater separatorLi = LayoutInflater.from(getBaseContext());
								View separator = separatorLi.inflate(R.layout.table_separator_item, nearbyStationsView, false);
								nearbyStationsView.addView(separator);
							}
						}
					}
				}

				{
					// Requests a fresh layout and redraw because rows were added to the scroll
					// content after inflation.
					ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
					scrollView.requestLayout();
					scrollView.invalidate();
				}
			}
		}

		// Shown when the id is null, the station map is null, or the id is not in the map.
		if (!displayingStation) {
			Toast toast = Toast.makeText(this, LocalizedStrings.getInstance().getString(this, "error_invalidstation"), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unregisters this activity from the session while it is not in the foreground.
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

		BicingSession session = BicingSession.getInstance();
		// Registers this activity with the session while it is in the foreground; onPause clears
		// it again.
		session.setActivity(this);
	}
}
