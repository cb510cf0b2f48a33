/*
 * Shows bike-sharing stations on a Google Map and lets the user build a bike route between two
 * tapped points. State fields such as routeMode, routeStep, bikeMode, stationFilter,
 * selectedStation, route and the origin, destination and tap MarkerOptions decide what is drawn.
 * refreshMap clears the whole map and redraws from that state, so each change of mode, filter or
 * route ends by calling it. In route mode the user places an origin and then a destination;
 * updateRoute asks BicingManager for a route, and the result comes back through showRoute.
 * Location updates from the LocationManager are forwarded to the map's my-location layer, because
 * the fragment registers itself as the map's LocationSource.
 */
package es.raldalin.bicing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment is its own listener for map clicks, marker clicks and drags, info windows, location
 * updates, route results and station loading; setUpMap registers the map listeners on the first
 * map it obtains.
 */
public class MapFragment extends Fragment implements LocationListener,
		GoogleMap.InfoWindowAdapter,
		GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMarkerDragListener, 
		com.google.android.gms.maps.LocationSource,
		RouteListener, LoadingListener {
	
	/** Google Map */
	GoogleMap map;
	
	/** Indicates if we are in bikeMode or not, where bikeMode = true means: show bikes */
	private boolean bikeMode;
	
	/** Indicates if we are in routeMode or not */
	boolean routeMode;
	
	/** Indicates if we are running on a tablet */
	private boolean isTablet;
	
	/** Indicates if we are running on a large screen */
	private boolean isLargeScreen;
	
	/** Current station filter */
	private StationFilter stationFilter;
	
	/** Indicates the current step when creating a route */
	int routeStep;
	
	/** Indicates what station has been clicked */
	private Station selectedStation;
	
	/** Map markers with its corresponding Stations for stations shown when not in route mode */
	private HashMap<Marker, Station> stationMarkers;
	
	/** Map markers with its corresponding Stations for stations shown when in route mode */
	private HashMap<Marker, Station> routeStationMarkers;
	
	/** Relative layout that shows the popup when a station is clicked in tablet */
	private ViewGroup popupView;
	
	/**
	 * The search box. onCreateView attaches a SearchActionListener and a SearchTextWatcher that
	 * both receive this fragment, and onClickClearText empties it.
	 */
	EditText searchEditText;
	
	/** Enabled location provider, or null if there is none */
	private String locationProvider;
	
	/** Location manager to detect the position of the user */
	private LocationManager locationManager;
	
	/** Button that triggers the map mode */
	private Button mapModeButton;
	
	/** Button that triggers the route mode */
	private Button routeModeButton;
	
	/** Button that toggles between the map mode and the route mode */
	private Button mapRouteButton;
	
	/** Button that clears the search text */
	ImageButton clearButton;
	
	/** Button that triggers to update the station list */
	private ImageButton updateStationsButton;
	
	/** Progress bar that shows that the list is updating */
	private View updateStationsProgress;
	
	/** Button that shows the route list */
	private ImageButton routeListButton;
	
	/** Button that selects the Bikes view */
	private ImageButton bikesButton;
	
	/** Button that selects the Slots view */
	private ImageButton slotsButton;
	
	/** Button that switches between Bikes view and Slots view */
	private ImageButton bikesSlotsButton;
	
	/** Button that toggles between various bike types (all bikes, only manual, only electric) */
	private ImageButton bikeTypeButton;
	
	/** Popup toast */
	Toast lastToast;
	
	/** Layout for when the route is loading */
	private ViewGroup loadingRouteLayout;
	
	/** Guide shown while creating a route */
	private ViewGroup routeGuideLayout;
	/**
	 * Icon, text and action button inside routeGuideLayout, filled by showRouteGuide for the
	 * current route step.
	 */
	private ImageView routeGuideIcon;
	private TextView routeGuideText;
	private Button routeGuideButton;
	
	/** Button for starting a new route */
	private Button newRouteButton;
	
	/**
	 * Label whose text refreshLabels sets to the "route loading" string.
	 */
	private TextView waitRouteText;
	
	/** Labels for station detail */
	private TextView detailTitle, bikesValue, slotsValue, heightValue;
	
	/** Icons for station detail */
	private ImageView bikesIcon, parkingIcon;
	
	/** Button for showing the station detail */
	private ImageButton detailButton;
	
	/** Listener that will be called when a new location of the user is calculated */
	private com.google.android.gms.maps.LocationSource.OnLocationChangedListener locationListener;
	
	/**
	 * Station ids picked for the origin and destination of the next route request; null means no
	 * station is picked. onStationClicked sets them from route-target stations, and
	 * onMarkerDragEnd and onClickNewRoute clear them.
	 */
	private String originStationId;
	private String destinationStationId;
	
	/** 
	 * In route creation mode, map markers represent the origin and destination of the route
	 */
	private Marker selectedStationMarker, originMarker, destinationMarker;
	/**
	 * These options outlive map.clear(): refreshMap re-adds the origin and destination markers
	 * from them, and updateMarker keeps their position in step with the live markers.
	 */
	private MarkerOptions originOptions, destinationOptions;
	
	/** Marker and options of the point tapped outside route creation */
	Marker tapMarker;
	/**
	 * Options for the tap marker; refreshMap re-adds the marker from them whenever they hold a
	 * position.
	 */
	MarkerOptions tapOptions;
	
	/** The current route that is shown in the map */
	private Route route;
	
	/**
	 * Fresh draggable options with no position, so addMarker skips them until a tap, a drag or the
	 * guide button gives them a position.
	 */
	private void resetMarkerOptions() {
		originOptions = new MarkerOptions().draggable(true);
		destinationOptions = new MarkerOptions().draggable(true);
	}
		
	/**
	 * Rebuilds stationMarkers from scratch with one marker per station that passes stationFilter.
	 * The marker is the key that onMarkerClick uses to find the clicked station. Needs a non-null
	 * map.
	 */
	private void drawStations() {
		final ArrayList<Station> stations = BicingManager.getInstance().getStations();
		final int n = stations.size();
		
		stationMarkers = new HashMap<Marker, Station>();
		for (int i=0; i<n; i++) {
			final Station station = stations.get(i);
			final boolean stationIsElectric = station.isElectric();
			
			// A station is kept when the filter is all, or when the filter matches the station's
			// type: manual for onlyManual, electric for onlyElectric.
			if (!(stationFilter == StationFilter.all
					|| stationFilter == StationFilter.onlyManual && !stationIsElectric
					|| stationFilter == StationFilter.onlyElectric && stationIsElectric)) {
				continue;
			}
			
			final int iconId;
			
			if (station.isOpen()) {
				final int nrBikes = station.getBikes();
				final int nrSlots = station.getSlots();
				// bikeMode decides which count colours the icon: bikes when true, free slots when
				// false. Bikes plus slots is passed as the capacity.
				final int nrSpaces = bikeMode ? nrBikes : nrSlots;

				iconId = markerIconFor(nrSpaces, nrBikes + nrSlots, stationIsElectric);
			} else {
				// Closed stations skip the count check and get a fixed icon, which differs between
				// large screens and phones.
				iconId = isLargeScreen ? R.drawable.ic_map_white : R.drawable.map_station_closed;
			}
			
			final LatLng stationLatLng = new LatLng(station.getLatitude(), station.getLongitude());
			MarkerOptions stationMarkerOptions = new MarkerOptions()
					.position(stationLatLng)
					.icon(BitmapDescriptorFactory.fromResource(iconId))
					.visible(true);
			
			final Marker marker = map.addMarker(stationMarkerOptions);
			stationMarkers.put(marker, station);
		}
	}
	
	/**
	 * Redraws the whole map from the fragment's state. Every caller except onCreateView checks the
	 * map first, and onCreateView calls it only when setUpMap found a map.
	 */
	private void refreshMap() { 
		if (map != null) {
			map.clear();
		}
		// map.clear() removed the selection marker, so the reference is dropped and selectStation
		// makes a new one.
		selectedStationMarker = null;
		
		// addMarker returns null when tapOptions has no position, so an empty tapOptions leaves no
		// tap marker.
		if (tapOptions != null) tapMarker = addMarker(tapOptions); 
		
		if (routeMode) {  //Show the route and the stations situated near the origin & destination
			if (originOptions != null) originMarker = addMarker(originOptions);
			if (destinationOptions != null) destinationMarker = addMarker(destinationOptions);
			
			// With a route, the origin and destination stations come from the route itself, and
			// its three sections are drawn. Walking sections are blue; the bike section is split
			// by highlight.
			if (route != null) {
				try { //We have a route, so paint it
					markOriginAndDestination(route.getOriginStationId(), route.getDestinationStationId());
					
					final Route currentRoute = route;
					drawRoute(currentRoute.getStartSection(), true);
					drawRoute(currentRoute.getBicingSection(), false);
					drawRoute(currentRoute.getEndSection(), true); 
				} catch(Exception e) { DebugLog.log("Error drawing Route"); e.printStackTrace(); }
			
				// Destination stations are marked before origin stations. A station within 500 m
				// of both points first gets target 2 and then target 1, so clicking it acts on the
				// origin.
				routeStationMarkers = new HashMap<Marker, Station>();
				markNearbyStations(destinationOptions.getPosition(), route.getDestinationStationId(), 2);
				markNearbyStations(originOptions.getPosition(), route.getOriginStationId(), 1);
			} else { //We don't have yet a route, so paint just an indicator of the origin and destination
				// Without a route, stations are marked only around ends for which a station id was
				// already picked. The origin and destination station markers follow.
				routeStationMarkers = new HashMap<Marker, Station>();
				
				if (destinationStationId != null) markNearbyStations(destinationOptions.getPosition(), destinationStationId, 2);
				if (originStationId != null) markNearbyStations(originOptions.getPosition(), originStationId, 1);
				
				markOriginAndDestination(originStationId, destinationStationId);
			}
		} else { //Show all the stations
			drawStations();
			// Re-creates the info-window marker for the station that was selected before the
			// clear. A null selection draws nothing.
			selectStation(selectedStation, false);
		}
	}
	
	/**
	 * Picks a marker icon from the shown count. Example on a phone, capacity 20: 0 gives the 0
	 * icon, 20 gives 100, 13 to 19 (at least 12.5) give 75, 1 to 7 (under 7.5) give 25, and 8 to
	 * 12 give 50. Electric stations use the electric set of the same levels.
	 */
	private int markerIconFor(final int shownCount, final int capacity, final boolean isElectric) {
		// Large screens ignore capacity and type: 0 gives red, 1 to 4 give orange, and 5 or more
		// give green. The capacity argument is the station total, bikes plus slots.
		if (isLargeScreen) {
			int iconId;
				if (shownCount < 5) {
					iconId = (shownCount == 0) ? R.drawable.ic_map_red : R.drawable.ic_map_orange;
				} else {
					iconId = R.drawable.ic_map_green;
				}

				return iconId;
		}
		
		int iconId;
		if (shownCount == 0) {
			iconId = isElectric ? R.drawable.map_station_electric_0 : R.drawable.map_station_manual_0;
		} else if (shownCount == capacity) {
			iconId = isElectric ? R.drawable.map_station_electric_100 : R.drawable.map_station_manual_100;
		} else if (shownCount >= (capacity * 1.25f / 2.0f)) {
			iconId = isElectric ? R.drawable.map_station_electric_75 : R.drawable.map_station_manual_75;
		} else if (shownCount < (capacity * 0.75f / 2.0f)) {
			iconId = isElectric ? R.drawable.map_station_electric_25 : R.drawable.map_station_manual_25;
		} else {
			iconId = isElectric ? R.drawable.map_station_electric_50 : R.drawable.map_station_manual_50;
		}
		return iconId;
	}

	/**
	 * Devuelve la posición central del mapa.
	 * Si se da una estación, se devuelve la posición de esa estación. 
	 * Si no, se devuelve la posición del localizador, o el centro de la ciudad
	 * si no hay posición o está a más de 15 km de él.
	 */
	private static LatLng getStationPosition(final Station station) {
		// Example: with no station and a last location 20 km from the fixed point (41.38708,
		// 2.16997), the result is that fixed point. With a location 3 km away, the result is the
		// location itself.
		LatLng mapPosition;
		if (station != null) {
			mapPosition = new LatLng(station.getLatitude(), station.getLongitude());
		} else {
			final Location location = LocationTracker.getInstance().getLastLocation();
			if (location != null) {
				mapPosition = new LatLng(location.getLatitude(), location.getLongitude());
				
				final Location catalunyaLocation = new Location("manual");
				catalunyaLocation.setLatitude(41.38708);
				catalunyaLocation.setLongitude(2.16997);
			    // Location.distanceTo gives metres, so dividing by 1000 gives kilometres for the
			    // 15 km test.
			    final double distanceKm = location.distanceTo(catalunyaLocation) / 1000.0f;
			    if (distanceKm > 15) {
			    	mapPosition = new LatLng(41.38708, 2.16997);
			    }
			} else {
				mapPosition = new LatLng(41.38708, 2.16997);
			    
			}
		}

		return mapPosition;
	}
	
	/** If options has a LatLng position, adds it. Else, doesn't add it */
	private Marker addMarker(final MarkerOptions options) {
		// Options without a position add no marker, so callers must expect null.
		return options.getPosition() != null ? map.addMarker(options) : null;
	}
	
	/** Updates (or adds if routeMarker is null) a marker and starts a RouteMarkerTask for its position
	 * @return the new Marker
	 */
	private Marker addRouteMarker(Marker routeMarker, final LatLng position, final BitmapDescriptor icon, MarkerOptions options) {
		// The title and description are passed as null, which clears any text the marker already
		// had.
		routeMarker = updateMarker(routeMarker, position, null, null, icon, options);
		routeMarker.hideInfoWindow();

		final RouteMarkerTask routeMarkerTask = new RouteMarkerTask(this,  getActivity(), position.latitude, position.longitude, routeMarker, options);
		routeMarkerTask.start(getActivity());
		
		return routeMarker;
	}
	
	/** Updates (or adds if oldMarker is null) a marker with the new details */
	final Marker updateMarker(Marker oldMarker, final LatLng position, final String title, final String description, final BitmapDescriptor icon, MarkerOptions options) {
		// A null icon falls back to the default map pin. The tap marker relies on this.
		final BitmapDescriptor newIcon = icon != null ? icon : BitmapDescriptorFactory.defaultMarker();
		
		if (oldMarker == null) {
			if (options == null) options = new MarkerOptions();
			options.position(position).icon(newIcon).title(title).snippet(description);
			oldMarker = map.addMarker(options);
		} else {
			oldMarker.setPosition(position);
			oldMarker.setTitle(title);
			oldMarker.setSnippet(description);
			// Keeping the options in step means the next refreshMap re-adds the marker at its
			// moved position and not at the old one.
			if (options != null) options.position(position).title(title).snippet(description);
		}
		
		return oldMarker;
	}
	
	/** Shows a custom toast with the given icon and message */
	private void showToast(final int icon, final String message) {
		Activity activity = getActivity();
		LayoutInflater inflater = activity.getLayoutInflater();
		
		final View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.customToast));

		ImageView iconView = (ImageView) layout.findViewById(R.id.imageView);
		iconView.setImageResource(icon);

		TextView messageView = (TextView) layout.findViewById(R.id.textView);
		messageView.setText(message);

		//Cancel actual toast
		cancelToast();
		
		int toastDuration = Toast.LENGTH_SHORT; 
		Toast toast = new Toast(activity);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(toastDuration);
		toast.show();
		
		lastToast = toast;
	}

	/** Cancels the last toast */
	private void cancelToast() {
		if (lastToast != null) {
			lastToast.cancel();
			lastToast = null;
		}
	}

	/** Shows the route guide with the given icon and text */
	private void showRouteGuide(final int icon, final String text, final boolean showActionButton) {
		routeGuideLayout.setVisibility(View.VISIBLE);

		routeGuideIcon.setImageResource(icon);
		routeGuideText.setText(text);
		
		routeGuideButton.setVisibility(showActionButton ? View.VISIBLE : View.GONE);
	}

	/** Updates the labels for the current language */
	public final void refreshLabels() {
		final Activity activity = getActivity();
		final LanguageManager languageManager = LanguageManager.getInstance();

		searchEditText.setHint(languageManager.getString(activity, "map_searchhint"));

		mapModeButton.setText(languageManager.getString(activity, "map_mode_map"));
		routeModeButton.setText(languageManager.getString(activity, "map_mode_route"));
		mapRouteButton.setText(languageManager.getString(activity, routeMode ? "map_mode_route" : "map_mode_map"));
		
		waitRouteText.setText(languageManager.getString(activity, "map_loadingroute"));
		
		newRouteButton.setText(languageManager.getString(activity, "map_new_route"));
		routeGuideButton.setText(languageManager.getString(activity, "map_routeguide_button"));
	}
	
	/** Centers the map on the user position */
	public final void centerOnUser() {
		final LatLng mapPosition = getStationPosition(null);
		map.animateCamera(CameraUpdateFactory.newLatLng(mapPosition));
	}
	
	/** Switches to the next station filter */
	public final void cycleStationFilter() {
		int filterIcon = 0;
		String filterMessage = null;
		
		final LanguageManager languageManager = LanguageManager.getInstance();

		if (stationFilter == StationFilter.all) {
			stationFilter = StationFilter.onlyManual;
			filterMessage = languageManager.getString(getActivity(), "map_toast_stationmode_onlymanual");
			filterIcon = R.drawable.map_stationtype_manual;
			bikeTypeButton.setImageResource(R.drawable.map_stationtype_manual);
		} else if (stationFilter == StationFilter.onlyManual) {
			stationFilter = StationFilter.onlyElectric;
			filterMessage = languageManager.getString(getActivity(), "map_toast_stationmode_onlyelectric");
			filterIcon = R.drawable.map_stationtype_electric;
			bikeTypeButton.setImageResource(R.drawable.map_stationtype_electric);
		} else if (stationFilter == StationFilter.onlyElectric) {
			stationFilter = StationFilter.all;
			filterMessage = languageManager.getString(getActivity(), "map_toast_stationmode_all");
			filterIcon = R.drawable.map_stationtype_all;
			bikeTypeButton.setImageResource(R.drawable.map_stationtype_all);
		}
		
		if (map != null) {
			// Clearing the selection means refreshMap shows no info window after the filter
			// change.
			selectedStation = null; 
			refreshMap();

			String category;
			if (stationFilter == StationFilter.all) {
				category = "allBikes";
			} else if (stationFilter == StationFilter.onlyElectric) {
				category = "electricBikes";
			} else {
				category = "manualBikes";
			}
			Analytics.getInstance().trackEvent("map", category);
		}

		showToast(filterIcon, filterMessage);
	}
	
	/** Stores the current route together with its origin and destination markers */
	public final void saveRoute() {
		route.setOriginMarker(originMarker);
		route.setDestinationMarker(destinationMarker);
		BicingManager.getInstance().saveRoute(route);
	}

	/** Draws the given routeSection in the map. If walking is true, the section is drawn in blue, else each part in red or green */
	private void drawRoute(final RouteSection routeSection, final boolean walking) {
		final ArrayList<RouteSegment> routeSegments = routeSection.getSegments();
		// A null segment list draws nothing. An empty list still adds one polyline with no points,
		// coloured blue for walking and green otherwise.
		if (routeSegments == null) return;
		
		final int colorWalking = Color.parseColor("#3865e6");
		final int colorElectric = Color.parseColor("#db1a3e");
		final int colorNoAction = Color.parseColor("#19c259");
		
		final int n = routeSegments.size();
		PolylineOptions polyLineOptions = new PolylineOptions();
		
		RouteSegment routeSegment = null;
		boolean previousHighlighted = false;
		boolean currentHighlighted = false;
		for (int i=0; i<n; i++) {
			routeSegment = routeSegments.get(i);
			currentHighlighted = routeSegment.isHighlighted();
						
			if (!walking && i > 0 && previousHighlighted != currentHighlighted) {
				polyLineOptions.addAll(routeSegment.getPoints());
				polyLineOptions.color(previousHighlighted ? colorElectric : colorNoAction);
				map.addPolyline(polyLineOptions);
				
				polyLineOptions = new PolylineOptions();
			}
			
			previousHighlighted = currentHighlighted; 
			polyLineOptions.addAll(routeSegment.getPoints());
		}
		
		// The last open polyline takes its colour from the last segment's highlight, since no
		// later change closed it.
		final int color = (walking ? colorWalking : (currentHighlighted ? colorElectric : colorNoAction));
		polyLineOptions.color(color);
		map.addPolyline(polyLineOptions);
	}
	
	/** Starts a search of the given text */
	static void startSearch(final MapFragment fragment, final String text) {
		new SearchTask(fragment, fragment.getActivity(), text).start(fragment.getActivity());
	}
	
	/** Tells the user that the search gave no results */
	static void showNoSearchResults(final MapFragment fragment) {
		final String message = LanguageManager.getInstance().getString(fragment.getActivity(), "map_nosearchresults");
		Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Step 0 asks for an origin and offers the button that uses the current location. Step 1 asks
	 * for a destination without the button. Step 2 hides the guide. Other values leave the guide
	 * unchanged.
	 */
	private void updateRouteGuide() {
		if (routeStep == 0) { //Need origin
			showRouteGuide(R.drawable.ic_map_origin, LanguageManager.getInstance().getString(getActivity(), "map_routeguide_origin"), true);
		} else if (routeStep == 1) { //Need destination
			showRouteGuide(R.drawable.ic_map_destination, LanguageManager.getInstance().getString(getActivity(), "map_routeguide_destination"), false);
		} else if (routeStep == 2) { //We have origin & destination
			routeGuideLayout.setVisibility(View.GONE);
		}

		// The route list button shows only while a route exists, and the new-route button shows
		// only once an origin has been placed.
		routeListButton.setVisibility(route != null ? View.VISIBLE : View.GONE);
		newRouteButton.setVisibility(routeStep > 0 ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Outside route mode only the step is stored; setRouteMode refreshes the guide when route mode
	 * is entered.
	 */
	private void setRouteStep(final int step) {
		routeStep = step;
		if (routeMode) updateRouteGuide();
	}
	
	/** Selects a Station */
	private void selectStation(final Station station, final boolean centerMarker) {
		selectedStation = station;
		if (station == null) return;
		
		final LatLng stationPosition = new LatLng(station.getLatitude() - 0.0000005, station.getLongitude() - 0.0000005);
		selectedStationMarker = updateMarker(selectedStationMarker, stationPosition, station.getName(), null,
					BitmapDescriptorFactory.fromResource(R.drawable.ic_map_transparent), null);
		selectedStationMarker.showInfoWindow();
		
		if (centerMarker) map.animateCamera(CameraUpdateFactory.newLatLng(stationPosition));
	}
	
	/** Indicates if the given location is near to Catalunya */
	static boolean isWithinCatalunya(final LatLng point) {
		final Location catalunyaLocation = new Location("catalunya");
		catalunyaLocation.setLatitude(41.38708);
		catalunyaLocation.setLongitude(2.16997);

		final Location checkLocation = new Location("point");
		checkLocation.setLatitude(point.latitude);
		checkLocation.setLongitude(point.longitude);
		final double distance = checkLocation.distanceTo(catalunyaLocation) / 1000.0f;
		
		return distance <= 15;
	}

	/** Pinta las estaciones abiertas a menos de 500 metros de position, y stationId a cualquier distancia */
	private void markNearbyStations(final LatLng position, final String stationId, final int targetNo) {
		final int metersAround = 500;

		final Location center = new Location("");
		center.setLatitude(position.latitude);
		center.setLongitude(position.longitude);
		
		final ArrayList<Station> stations = BicingManager.getInstance().getStations();
		final int n = stations.size();
		
		for (int i=0; i<n; i++) {
			final Station station = stations.get(i);
			
			if (station == null) continue;
			if (!station.isOpen()) continue;
			// Stations 500 m or more away are skipped, except the named one, which is always drawn.
			// Every drawn station gets targetNo.
			if (station.distanceTo(center) >= metersAround && !station.getId().equals(stationId)) continue;
			
			final LatLng stationPosition = new LatLng(station.getLatitude(), station.getLongitude());
			
			final int nrBikes = station.getBikes();
			final int nrSlots = station.getSlots();
			final int nrSpaces = bikeMode ? nrBikes : nrSlots;
			
			final int iconId = markerIconFor(nrSpaces, nrBikes + nrSlots, station.isElectric());
			
			Marker marker = map
					.addMarker(new MarkerOptions()
							.position(stationPosition)
							.icon(BitmapDescriptorFactory.fromResource(iconId)).visible(true));

			routeStationMarkers.put(marker, station);
			// onStationClicked reads this value: 1 treats the station as an origin choice and 2 as
			// a destination choice.
			station.setRouteTarget(targetNo);
		}
	}
	
	/** Marks the origin and destination stations of the route */
	private void markOriginAndDestination(final String originStationId, final String destinationStationId) {
		final Map<String, Station> stationMap = BicingManager.getInstance().getStationMap();
		
		if (originStationId != null) {
			final Station originStation = stationMap.get(originStationId);

			final LatLng stationPosition = new LatLng(originStation.getLatitude() - 0.0000005, originStation.getLongitude() - 0.0000005);
			updateMarker(null, stationPosition, originStation.getName(), null,
					BitmapDescriptorFactory.fromResource(R.drawable.ic_map_station_origin), null);
		}

		if (destinationStationId != null) {
			final Station destinationStation = stationMap.get(destinationStationId);

			final LatLng stationPosition = new LatLng(destinationStation.getLatitude() - 0.0000005, destinationStation.getLongitude() - 0.0000005);
			updateMarker(null, stationPosition, destinationStation.getName(), null,
					BitmapDescriptorFactory.fromResource(R.drawable.ic_map_station_destination), null);
		}
	}
	
	/**
	 * The info-window adapter is set only on tablets, so getInfoWindow is consulted only there;
	 * elsewhere the map uses its default window.
	 */
	private void setUpMap() {
		// The map is set up once. Later calls, for example from onResume(), return at once.
		if (map != null) return;

		final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
		// Any code but SUCCESS means Play Services is unusable. If the library offers no dialog for the
		// code, a plain alert is shown instead.
		if (errorCode != ConnectionResult.SUCCESS) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), 0);
			if (dialog == null) {
				dialog = DeviceUtils.createDialogBuilder(getActivity())
						.setMessage(LanguageManager.getInstance().getString(getActivity().getApplicationContext(), "error_googleplayservices_not_available"))
						.setPositiveButton("Ok", null)
						.create();
			}
			dialog.show();
		} else {
			// getMap can return null. map then stays null, and the next setUpMap call, from
			// onResume, tries again.
			map = ((SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map)).getMap();
			if (map != null) {
				map.setOnMarkerClickListener(this);
				map.setOnMapClickListener(this);
				map.setOnMarkerDragListener(this);
				map.setMyLocationEnabled(true);
				map.setLocationSource(this);
				
				if (isTablet) {
					DebugLog.log("setting infowindowadapter");
					map.setInfoWindowAdapter(this);
				}
			} else {DebugLog.log("Error: imposible to find mapfragment");}
		}
	}
	
	/**
	 * Does nothing when the mode is unchanged. Large screens mark the chosen one of two buttons;
	 * other screens relabel the single toggle button and show a toast. The map is redrawn before
	 * the route guide, buttons and markers are updated for the new mode.
	 */
	private void setRouteMode(final boolean enabled) {
		if (enabled != routeMode) {
			routeMode = enabled;
			Analytics.getInstance().trackEvent("map", routeMode ? "route" : "map");
			
			final LanguageManager languageManager = LanguageManager.getInstance();

			if (isLargeScreen) {
				mapModeButton.setSelected(!routeMode);
				routeModeButton.setSelected(routeMode);
			} else {
				mapRouteButton.setText(languageManager.getString(getActivity(), routeMode ? "map_mode_route" : "map_mode_map"));
				
				if (routeMode) {
					showToast(R.drawable.ic_parking_green, "Modo: Crear Ruta");
				} else {
					showToast(R.drawable.ic_bike_green, "Modo: Ver Mapa de Estaciones");
				}
			}

			refreshMap();
			if (routeMode) updateRouteGuide();
			else {
				routeListButton.setVisibility(View.GONE);
				routeGuideLayout.setVisibility(View.GONE);
				newRouteButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Click handler that leaves route mode.
	 */
	public void onClickMap(View v) {
		setRouteMode(false);
	}
	
	/**
	 * Click handler that enters route mode.
	 */
	public void onClickViaBicing(View v) {
		setRouteMode(true);
	}
	
	/**
	 * Click handler that flips between map mode and route mode.
	 */
	public void onClickMapMode(View v) {
		setRouteMode(!routeMode);
	}
	
	/**
	 * Drops the route, both markers and both station ids, and returns to step 0.
	 * resetMarkerOptions runs before refreshMap, so the old origin and destination are not
	 * redrawn. BicingManager is also told to clear its route.
	 */
	public void onClickNewRoute(View v) {
		route = null;
		
		originMarker = null;
		destinationMarker = null;
		
		originStationId = null;
		destinationStationId = null;
		
		resetMarkerOptions();
		setRouteStep(0);
		
		newRouteButton.setVisibility(View.GONE);
		loadingRouteLayout.setVisibility(View.GONE);
		
		BicingManager.getInstance().clearRoute();
		
		refreshMap();
	}
	
	/**
	 * Runs only once both markers exist and the step is 2. A shown route is dropped and the map
	 * redrawn first, so old lines disappear while the new request is loading. The result arrives
	 * in showRoute.
	 */
	private void updateRoute() {
		if (!(originMarker != null && destinationMarker != null && routeStep == 2)) return;
		DebugLog.log("updating route");
		
		if (route != null) {
			route = null;
			refreshMap();
		}
		
		loadingRouteLayout.setVisibility(View.VISIBLE);
		routeListButton.setVisibility(View.GONE);
		
		BicingManager.getInstance().requestRoute(getActivity(), originMarker, destinationMarker, originStationId, destinationStationId);
	}
	
	/** Route updated */
	@Override
	public final void showRoute(final Route result) {
		final boolean routeIsOk = result != null;
		DebugLog.log("route updated " + (routeIsOk ? "ok" : "error"));
		
		loadingRouteLayout.setVisibility(View.GONE);
		if (routeIsOk) {
			if (routeMode) routeListButton.setVisibility(View.VISIBLE);
		} else {
			ErrorDialogs.showRouteError(getActivity());
		}
		 
		route = result;
		
		refreshMap();
	}
	
	/** Station clicked */
	public final void onStationClicked(final Station selectedStation, final boolean centerMap) {
		boolean updateRoute = false;
		if (routeMode && route != null) {
			if (selectedStation.getRouteTarget() == 1) {
				DebugLog.log("origin station clicked");
				updateRoute = !selectedStation.getId().equals(route.getOriginStationId());
				
				originStationId = selectedStation.getId();
				destinationStationId = route.getDestinationStationId();
			} else if (selectedStation.getRouteTarget() == 2) {
				DebugLog.log("destination station clicked");
				updateRoute = !selectedStation.getId().equals(route.getDestinationStationId());
				
				destinationStationId = selectedStation.getId();
				originStationId = route.getOriginStationId();
			}
			
			if (updateRoute) {
				refreshMap();
				updateRoute();
			}
		} else {
			selectStation(selectedStation, centerMap);
		}

		if (!isTablet) {
			detailTitle.setText(selectedStation.getName());
			
			final int nrBikes = selectedStation.getBikes();
			final String bikes = LanguageManager.getInstance().getString(getActivity(), "station_list_bikes");
			bikesValue.setText(nrBikes + " " + bikes);
			
			final int nrSlots = selectedStation.getSlots();
			final String spaces = LanguageManager.getInstance().getString(getActivity(), "station_list_slots");
			slotsValue.setText(nrSlots + " " + spaces);
			
			final String meters = LanguageManager.getInstance().getString(getActivity(), "station_list_meters");
			heightValue.setText(selectedStation.getHeight() + " " + meters);
			
			// Example: 0 bikes gives red, 3 gives yellow, 5 or more gives green. The parking icon
			// uses the same bands with orange in the middle.
			final int bikesIconId = nrBikes < 5 ? (nrBikes == 0 ? R.drawable.ic_bike_red : R.drawable.ic_bike_yellow) : R.drawable.ic_bike_green;
			bikesIcon.setImageDrawable(getResources().getDrawable(bikesIconId));
			
			final int parkingIconId = nrSlots < 5 ? (nrSlots == 0 ? R.drawable.ic_parking_red : R.drawable.ic_parking_orange) : R.drawable.ic_parking_green;
			parkingIcon.setImageDrawable(getResources().getDrawable(parkingIconId));
			
			// The station is stored as the detail button's tag so its handler can tell which
			// station to show.
			detailButton.setTag(selectedStation);
		}
		
		final String stationId = selectedStation.getId();
		Analytics.getInstance().trackEvent("map", "onClickStation", stationId);
	}
	
	/**
	 * Click handler that switches between bike and slot counts.
	 */
	public void onClickBikesSlots(View v) {
		final boolean toBikes = !bikeMode;
		
		setBikeMode(toBikes);
	}

	/** Cambia el estado de la vista entre bicis y plazas */
	public final void setBikeMode(final boolean mode) {
		if (bikeMode != mode) {
			bikeMode = mode;
			
			if (isLargeScreen) {
				bikesButton.setSelected(bikeMode);
				slotsButton.setSelected(!bikeMode);
			} else {
				bikesSlotsButton.setImageResource(bikeMode ? R.drawable.list_icon_bike : R.drawable.list_icon_parking);
				
				final LanguageManager languageManager = LanguageManager.getInstance();
				if (bikeMode) {
					showToast(R.drawable.list_icon_bike, languageManager.getString(getActivity(), "map_toast_bikemode_bikes"));
				} else {
					showToast(R.drawable.list_icon_parking, languageManager.getString(getActivity(), "map_toast_bikemode_slots"));
				}	
			}
			
			if (map != null) {
				refreshMap();
				
				Analytics.getInstance().trackEvent("map", bikeMode ? "bikes" : "slots");
			}
		}
	}
	
	/**
	 * Empty options have no position, so the redraw leaves out the tap marker; the search text is
	 * cleared as well.
	 */
	public void onClickClearText(View v) {
		tapOptions = new MarkerOptions();
		
		searchEditText.setText("");

		refreshMap();
	}
	
	/**
	 * At step 0 with no origin yet, the origin is placed at the provider's last known location, or
	 * at the fixed point when there is none. This needs a location manager; without one, no origin
	 * is placed but the step still moves to 1. At other steps the button does nothing.
	 */
	public void onClickRouteGuideNext(View v) {
		DebugLog.log("guide button clicked");
		if (routeStep == 0) {
			if (originMarker == null) {
				if (locationManager != null) {
					final Location location = locationProvider != null
							? locationManager.getLastKnownLocation(locationProvider)
							: null; 

					final LatLng latLng;
					if (location == null) {
						latLng = new LatLng(41.38708, 2.16997);
					} else {
						latLng = new LatLng(location.getLatitude(),	location.getLongitude());
					}

					originMarker = addRouteMarker(originMarker, latLng, BitmapDescriptorFactory.fromResource(R.drawable.ic_map_origin), originOptions);
					map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
				}
			}
			
			setRouteStep(1);
			
		}
	}
	
	/**
	 * Swaps the update icon for a progress bar until onLoadingChanged reports that loading is
	 * done.
	 */
	public void onClickUpdateStations(View v) {
		updateStationsButton.setImageResource(R.drawable.list_icon_empty);
		updateStationsProgress.setVisibility(View.VISIBLE);
		
		BicingManager.getInstance().updateStations(getActivity());
	}
	
	/**
	 * Listener when the updating of the stationList finishes 
	 */
	@Override
	public final void onLoadingChanged(final boolean ignored) {
		updateStationsButton.setImageResource(R.drawable.list_icon_update_in_map);
		updateStationsProgress.setVisibility(View.GONE);
		
		refreshMap();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		//Called when a new location is detected
		if (locationListener != null) locationListener.onLocationChanged(location);
	}

	@Override
	public final void activate(com.google.android.gms.maps.LocationSource.OnLocationChangedListener listener) {
		locationListener = listener;
	}

	@Override public final void deactivate() {locationListener = null;}

	/**
	 * Provider status changes are ignored.
	 */
	@Override public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override public void onProviderEnabled(String provider) {}
	@Override public void onProviderDisabled(String provider) {}

	@Override
	public final void onMapClick(LatLng point) {
		if (routeMode && routeStep != 2) {
			if (routeStep == 0) {
				originMarker = addRouteMarker(originMarker, point, BitmapDescriptorFactory.fromResource(R.drawable.ic_map_origin), originOptions);
				setRouteStep(1);
			} else if (routeStep == 1) {
				destinationMarker = addRouteMarker(destinationMarker, point, BitmapDescriptorFactory.fromResource(R.drawable.ic_map_destination), destinationOptions);
				setRouteStep(2);
				
				updateRoute();
			}
			
			updateRouteGuide();
		} else {
			tapMarker = addRouteMarker(tapMarker, point, null, tapOptions);
		}
		
		map.animateCamera(CameraUpdateFactory.newLatLng(point));
	}

	@Override
	public final View getInfoWindow(Marker marker) {
		if (!isTablet || routeMode || selectedStation == null) return null;
		if (!marker.getId().equals(selectedStationMarker.getId())) return null;
		
		final Station stationClicked = selectedStation;

		final TextView titleTextView = (TextView)popupView.findViewById(R.id.title);
		titleTextView.setText(stationClicked.getName());
		
		final int nrBikes = stationClicked.getBikes();
		final TextView bikesValue = (TextView)popupView.findViewById(R.id.bikesValue);
		bikesValue.setText("" + nrBikes);
		
		final int nrSlots = stationClicked.getSlots();
		final TextView slotsValue = (TextView)popupView.findViewById(R.id.slotsValue);
		slotsValue.setText("" + nrSlots);
		
		final TextView distanceValue = (TextView)popupView.findViewById(R.id.distanceValue);
		final String distanceHeader = LanguageManager.getInstance().getString(getActivity(), "map_popup_distance");

		final int distance = Math.round(stationClicked.getDistance());
		final String distanceText = distance >= 1000 
				? String.format(Locale.getDefault(), "%.1fkm", (distance / 1000f)) 
				: String.format(Locale.getDefault(), "%dm", distance);
		distanceValue.setText(distanceHeader + " " + distanceText);
		
		final TextView heightValue = (TextView)popupView.findViewById(R.id.heightValue);
		final String heightHeader = LanguageManager.getInstance().getString(getActivity(), "map_popup_height");
		final String heightText = stationClicked.getHeight() + "m";
		heightValue.setText(heightHeader + " " + heightText);
		
		final int bikesIconId = nrBikes == 0 
				? R.drawable.tablet_ic_bike_red 
				: nrBikes < 5 
						? R.drawable.tablet_ic_bike_orange 
						: R.drawable.tablet_ic_bike_green;
		final ImageView bikesIcon = (ImageView)popupView.findViewById(R.id.bikesIcon);
		bikesIcon.setImageDrawable(getResources().getDrawable(bikesIconId));
		
		final int parkingIconId = nrSlots == 0 
				? R.drawable.tablet_ic_parking_red 
				: nrSlots < 5 
						? R.drawable.tablet_ic_parking_orange 
						: R.drawable.tablet_ic_parking_green;
		final ImageView parkingIcon = (ImageView)popupView.findViewById(R.id.parkingIcon);
		parkingIcon.setImageDrawable(getResources().getDrawable(parkingIconId));
		
		return popupView;
	}

	@Override
	public final void onMarkerDragEnd(Marker marker) {
		if (originMarker != null && marker.getId().equals(originMarker.getId())) {
			originMarker = addRouteMarker(originMarker, marker.getPosition(), BitmapDescriptorFactory.fromResource(R.drawable.ic_map_origin), originOptions);
		} else if (destinationMarker != null && marker.getId().equals(destinationMarker.getId())) {
			destinationMarker = addRouteMarker(destinationMarker, marker.getPosition(), BitmapDescriptorFactory.fromResource(R.drawable.ic_map_destination), destinationOptions);
		} 
		
		// The station ids are cleared so the following request carries only the markers and no station
		// ids. updateRoute does nothing unless both markers exist and the step is 2.
		originStationId = null;
		destinationStationId = null;
		updateRoute();
		
		// Restores the info window that onMarkerDragStart hid.
		marker.showInfoWindow();
	}

	@Override
	public final void onMarkerDragStart(Marker marker) {
		marker.hideInfoWindow();
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		final HashMap<Marker, Station> markers = routeMode ? routeStationMarkers : stationMarkers;
		final Station station = markers.get(marker);
		
		if (station != null) {
			onStationClicked(station, true);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		setUpMap();
		if (locationManager != null) if (map != null) map.setMyLocationEnabled(true);
		if (locationManager != null && locationProvider != null) locationManager.requestLocationUpdates(locationProvider, 5000L, 10.0f, this);
	}
	
	@Override
	public final void onPause() {
		// This removes the location updates requested in onCreateView. onResume() requests them
		// again from the same provider.
		super.onPause();
		cancelToast();
		if (locationManager != null) locationManager.removeUpdates(this);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.mapfragment, container, false);
		
		popupView = (ViewGroup)inflater.inflate(R.layout.tablet_map_popup, view, false);		
		
		isTablet = DeviceUtils.isTablet(getActivity());
		// Large-screen layout follows the tablet check, so both flags are always equal.
		isLargeScreen = isTablet;
		
		mapModeButton = (Button)view.findViewById(R.id.mapModeButton);
		routeModeButton = (Button)view.findViewById(R.id.routeModeButton);
		mapRouteButton = (Button)view.findViewById(R.id.mapRouteButton);
		
		// The layout is shared with the program's map, whose side menu this version doesn't have.
		view.findViewById(R.id.sidemenuButton).setVisibility(View.GONE);
		if (isLargeScreen) {
			mapModeButton.setVisibility(View.VISIBLE);
			routeModeButton.setVisibility(View.VISIBLE);
			mapRouteButton.setVisibility(View.GONE);
		}
		
		if (isTablet) {
			final ViewGroup botBar = (ViewGroup)view.findViewById(R.id.mapBotBar);
			botBar.setVisibility(View.GONE);
		}
		
		bikesButton = (ImageButton)view.findViewById(R.id.bikesButton);
		slotsButton = (ImageButton)view.findViewById(R.id.slotsButton);
		bikesSlotsButton = (ImageButton)view.findViewById(R.id.bikesSlotsButton);
		bikeTypeButton = (ImageButton)view.findViewById(R.id.bikeTypeButton);
		
		if (isLargeScreen) {
			bikesButton.setVisibility(View.VISIBLE);
			slotsButton.setVisibility(View.VISIBLE);
			bikesSlotsButton.setVisibility(View.GONE);
			bikeTypeButton.setVisibility(View.GONE);
		}
		
		loadingRouteLayout = (ViewGroup)view.findViewById(R.id.loadingRouteLayout);
		loadingRouteLayout.setVisibility(View.GONE);
		
		updateStationsButton = (ImageButton)view.findViewById(R.id.updateStationsButton);
		updateStationsButton.setVisibility(isTablet ? View.GONE : View.VISIBLE);
		updateStationsProgress = view.findViewById(R.id.updateStationsWaitProgressBar);
		updateStationsProgress.setVisibility(View.GONE);
		
		routeListButton = (ImageButton)view.findViewById(R.id.routeListButton);
		routeListButton.setVisibility(View.GONE);
		
		waitRouteText = (TextView)view.findViewById(R.id.waitRouteText);
		
		routeGuideLayout = (ViewGroup)view.findViewById(R.id.routeGuideLayout);
		routeGuideLayout.setVisibility(View.GONE);
		
		routeGuideIcon = (ImageView)view.findViewById(R.id.routeGuideIconImage);
		routeGuideText = (TextView)view.findViewById(R.id.routeGuideText);
		routeGuideButton = (Button)view.findViewById(R.id.routeGuideButton);
		
		newRouteButton = (Button)view.findViewById(R.id.newRouteLayout);
		newRouteButton.setVisibility(View.GONE);
		
		detailTitle = (TextView)view.findViewById(R.id.detailTitle);
		bikesValue = (TextView)view.findViewById(R.id.bikesValue);
		slotsValue = (TextView)view.findViewById(R.id.slotsValue);
		heightValue = (TextView)view.findViewById(R.id.heightValue);
		
		bikesIcon = (ImageView)view.findViewById(R.id.bikesIcon); 
		parkingIcon = (ImageView)view.findViewById(R.id.parkingIcon);
		
		detailButton = (ImageButton)view.findViewById(R.id.detailButton);
		
		bikeMode = true;
		setBikeMode(bikeMode);
		
		routeMode = false;
		mapModeButton.setSelected(true);
		
		// routeMode is false here, so only the step is stored and the guide is not drawn.
		setRouteStep(0);
		
		stationFilter = StationFilter.all;

		clearButton = (ImageButton)view.findViewById(R.id.clearTextButton);
		clearButton.setVisibility(View.GONE);
		
		searchEditText = (EditText)view.findViewById(R.id.searhEditText);
		searchEditText.setOnEditorActionListener(new SearchActionListener(this));
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));

		final Intent startIntent = getActivity().getIntent();
		final String initialStationId = startIntent.getStringExtra("stationSelected");
		
		if (initialStationId != null) {
			Analytics.getInstance().trackPageView("/map/" + initialStationId);
		} else {
			Analytics.getInstance().trackPageView("/map");
		}
		
		locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
    		// GPS is preferred over the network provider. With neither enabled the provider stays
    		// null, no updates are requested, and the guide button falls back to the fixed point.
    		final boolean gpsIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    		final boolean networkIsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    		
    		if (gpsIsEnabled) {
    			locationProvider = LocationManager.GPS_PROVIDER;
    			
 				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10.0f, this);    			
    		} else if (networkIsEnabled) {
    			locationProvider = LocationManager.NETWORK_PROVIDER;
    			
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 10.0f, this);    			
    		} else {
    			locationProvider = null;
    		}
        }
        
        // Options without a position, so no tap marker appears until the first tap.
        tapOptions = new MarkerOptions();
        resetMarkerOptions();
        
        setUpMap();
        
        if (map != null) {
        	// Starts with no route and no picked stations before the first draw.
        	route = null;
        	
			originStationId = null;
			destinationStationId = null;
			
			refreshMap();
	        
	        if (initialStationId == null) {
	        	final Location currentLocation = LocationTracker.getInstance().getLastLocation();
	    		final ArrayList<Station> stations = BicingManager.getInstance().getStations();
	    		final int n = stations.size();
	    		
	    		Station nearestStation = null;
	    		// Linear scan for the closest station. The strict comparison keeps the first of
	    		// equally close stations. With no stations, nearestStation stays null and the
	    		// camera goes to the last location or the fixed point.
	    		float nearestDistance = Float.MAX_VALUE;
	    		float currentDistance = nearestDistance;
	    		for (int i=0; i<n; i++) {
	    			final Station station = stations.get(i);
	    			currentDistance = station.distanceTo(currentLocation);
	    			
	    			if (currentDistance < nearestDistance) {
	    				nearestStation = station;
	    				nearestDistance = currentDistance;
	    			}
	    		}
	    		
	        	if (nearestStation != null) {
	    			onStationClicked(nearestStation, false);
	    		}

	        	// Opens at zoom 15 on the selected station, or on the fallback position when none
	        	// was found.
	        	final CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(getStationPosition(nearestStation), 15f);
				map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	        } else if (BicingManager.getInstance().getStationMap().get(initialStationId) != null) {
        		// onStationClicked requires a station, so an id the station map lacks selects
        		// nothing and leaves the camera where it is.
        		final Station station = BicingManager.getInstance().getStationMap().get(initialStationId);
	        	onStationClicked(station, false);

        		final CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(getStationPosition(station), 15f);
				map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	        }
	    }
        
        // Labels are set last, after every view and mode has been set up.
        refreshLabels();
        
        return view;
	}
}
