/*
 * Shows bike-share stations on a Google map and lets the user plan a route between two points. In
 * map mode, addStationMarkers draws a marker for each station that passes the station-type filter,
 * and tapping one fills the detail panel. In route mode, map taps move routeStep from 0 (origin)
 * to 1 (destination) to 2, and requestRouteIfReady then calls BicingSession.requestRoute;
 * onStationDataUpdated takes the resulting Route, stores it and redraws. Nearly every state change
 * ends in refreshMarkers, which clears the map and rebuilds all markers and polylines from fields
 * such as the MarkerOptions kept for the search, origin and destination points. The map exists
 * only after onMapReady, and location updates are started in onResume and removed in onPause.
 */
package es.raldalin.bicing.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.BicingSession;
import es.raldalin.bicing.data.ErrorHandler;
import es.raldalin.bicing.data.LoadingListener;
import es.raldalin.bicing.data.StationDataListener;
import es.raldalin.bicing.model.Route;
import es.raldalin.bicing.model.RouteLeg;
import es.raldalin.bicing.model.RouteStep;
import es.raldalin.bicing.model.Station;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;
import es.raldalin.bicing.utils.LocationHelper;
import es.raldalin.bicing.utils.Refreshable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is registered as the listener for map clicks, marker clicks and drags, the
 * my-location button, location updates and the permission result, so all of those callbacks share
 * the fields below.
 */
public class BicingMapFragment extends Fragment implements LocationListener, android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback,
		com.google.android.gms.maps.GoogleMap.OnMapClickListener, com.google.android.gms.maps.GoogleMap.OnMarkerClickListener, com.google.android.gms.maps.GoogleMap.OnMarkerDragListener,
		com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener, com.google.android.gms.maps.OnMapReadyCallback, StationDataListener,
		LoadingListener, Refreshable
{
	private static final String TAG=BicingMapFragment.class.getSimpleName();

	private Button mapModeButton;
	private Button routeModeButton;
	private Button mapRouteButton;
	/**
	 * Shown while a route request is pending; onStationDataUpdated, onClickNewRoute and
	 * onCreateView hide it.
	 */
	private ViewGroup loadingRouteLayout;
	private ImageButton routeListButton;
	private ImageButton sideMenuButton;
	private ImageButton bikeModeButton;
	private ImageButton stationTypeButton;
	private TextView waitRouteText;

	private ViewGroup routeGuideLayout;
	private ImageView routeGuideIcon;
	private TextView routeGuideText;
	private Button routeGuideButton;

	private Button newRouteButton;

	private TextView detailTitle;
	private TextView bikesValue;
	private TextView slotsValue;
	private TextView heightValue;
	private ImageView bikesIcon;
	private ImageView parkingIcon;
	private ImageButton detailButton;
	private ViewGroup detailSubtitleView;
	private TextView closedStationText;
	private View promoView;
	private ImageButton updateStationsButton;
	private View updateStationsProgress;
	/**
	 * False is map mode and true is route mode. setRouteMode returns early when the value is
	 * unchanged, so this field must hold the mode currently on screen.
	 */
	boolean routeMode;
	/**
	 * Read from the activity intent extra stationSelected in onCreateView; when set, onMapReady
	 * selects that station, centres on it and keeps the promo hidden.
	 */
	private String selectedStationId;
	/**
	 * Set in onMapReady to true only when no station id came with the intent; the first
	 * selectStation call clears it and hides promoView.
	 */
	private boolean showPromo;

	/**
	 * True colours station icons by bikes available, false by free slots, both in
	 * addStationMarkers and in markStationsNear through stationIconFor.
	 */
	private boolean bikeMode;
	/**
	 * One of the Constants.STATION_FILTER values; toggleStationType cycles ALL, MANUAL, ELECTRIC
	 * and back, and requestRouteIfReady turns it into the stopType sent with the route request.
	 */
	private int stationFilter;

	/**
	 * Null until onMapReady delivers it; methods that add markers or move the camera without
	 * checking it must only run after that.
	 */
	com.google.android.gms.maps.GoogleMap googleMap;
	EditText searchEditText;
	ImageButton clearTextButton;

	//  Markers for station selected
	private Station selectedStation;
	/**
	 * Transparent marker placed over the selected station so its info window can be shown;
	 * refreshMarkers nulls it because map.clear() has removed it.
	 */
	private com.google.android.gms.maps.model.Marker selectedStationMarker;
	/**
	 * Maps each map-mode marker back to its station so onMarkerClick can tell which station was
	 * tapped; rebuilt on every addStationMarkers call.
	 */
	private HashMap<com.google.android.gms.maps.model.Marker, Station> stationMarkers;

	// Markers for search locations and origin/destination
	com.google.android.gms.maps.model.Marker searchMarker;
	/**
	 * Kept so refreshMarkers can redraw the search marker after clearing the map; a fresh
	 * MarkerOptions has no position, so addMarker then draws nothing.
	 */
	MarkerOptions searchMarkerOptions;
	private com.google.android.gms.maps.model.Marker originMarker;
	/**
	 * The origin and destination options hold the last positions of the route ends; upsertMarker
	 * writes the position into them, and refreshMarkers and markStationsNear read it back after
	 * map.clear().
	 */
	private MarkerOptions originMarkerOptions;
	/**
	 * Set by selectStation when a station marked near an end is tapped, and cleared by a drag or a
	 * new route; refreshMarkers highlights nearby stations around an end only when its id is
	 * non-null.
	 */
	private String originStationId;
	private com.google.android.gms.maps.model.Marker destinationMarker;
	private MarkerOptions destinationMarkerOptions;
	private String destinationStationId;
	/**
	 * Route-mode counterpart of stationMarkers, filled by markStationsNear; each station in it
	 * also gets route type 1 (near the origin) or 2 (near the destination), which selectStation
	 * reads.
	 */
	private HashMap<com.google.android.gms.maps.model.Marker, Station> routeStationMarkers;
	/**
	 * 0 waits for the origin, 1 waits for the destination, 2 means both ends are placed;
	 * setRouteStep also refreshes the guide while in route mode.
	 */
	int routeStep;

	/**
	 * Last route handed to onStationDataUpdated, or null; refreshMarkers draws its legs only when
	 * it is non-null and has no error.
	 */
	private Route currentRoute;

	/**
	 * Set by startLocationUpdates when it does not request permission; onPause removes this
	 * fragment's updates from it, and onClickRouteGuideNext only places an origin when it is
	 * non-null.
	 */
	private LocationManager locationManager;

	/**
	 * The toast last shown by showToast, kept so the next call or onPause can cancel it first.
	 */
	private Toast toast;


	/**
	 * Chooses a camera target: the station itself when one is given, otherwise the last known
	 * location, or the fixed centre point when the location is unknown or more than 15 km from
	 * that point.
	 */
	private static LatLng getStationLatLng(Station station)
	{
		LatLng result;
		if (station != null) // location of station
		{
			result=new LatLng(station.getLatitude(),station.getLongitude());
		}
		else
		{
			Location currentLocation=LocationHelper.getInstance().getLastLocation();
			// look for current location
			if (currentLocation!=null)
			{
				result=new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());

				// Fall back to Barcelona if current location is more than 15 km away
				Location catalunya=new Location("manual");
				catalunya.setLatitude(41.38751);
				catalunya.setLongitude(2.1695);

				// distanceTo returns metres, so dividing by 1000 compares kilometres; 15000 m
				// gives 15.0 and keeps the current location, since only values above 15 fall back.
				float distanceCatalunya=currentLocation.distanceTo(catalunya)/1000.0f;
				if (distanceCatalunya>15.0f)
				{
					result=new LatLng(41.38751,2.1695);
				}

			}
			else // centers on Barcelona by default
			{
				result=new LatLng(41.38751,2.1695);

			}
		}
		return result;
	}

	/**
	 * Chooses the fill icon by share of items. count==0 is tested before count==total, so a
	 * station with total 0 gets the empty icon. With total 20: 0 is empty, 1 to 7 (below 7.5) is
	 * 25, 8 to 12 is 50, 13 to 19 (at least 12.5) is 75, and 20 is 100.
	 */
	private static int stationIconFor(int count, int total, boolean electric)
	{
		int stationIcon;
		if (count==0)
		{
			stationIcon=electric ? R.drawable.map_station_electric_0 : R.drawable.map_station_manual_0;
		}
		else if (count==total)
		{
			stationIcon=electric ? R.drawable.map_station_electric_100 : R.drawable.map_station_manual_100;
		}
		else if (count>=0.625f*total)
		{
			stationIcon=electric ? R.drawable.map_station_electric_75 : R.drawable.map_station_manual_75;
		}
		else if (count<0.375f*total)
		{
			stationIcon=electric ? R.drawable.map_station_electric_25 : R.drawable.map_station_manual_25;
		}
		else
		{
			stationIcon=electric ? R.drawable.map_station_electric_50 : R.drawable.map_station_manual_50;
		}
		return stationIcon;
	}

	private com.google.android.gms.maps.model.Marker addMarker(MarkerOptions options)
	{
		com.google.android.gms.maps.model.Marker marker=null;
		// Returns null and adds nothing when options.getPosition() is null. Callers store that null, and a
		// null origin or destination keeps requestRouteIfReady from running.
		if (options.getPosition()!=null)
		{
			marker=googleMap.addMarker(options);
		}
		return marker;
	}

	/**
	 * Turns on the map's my-location layer and enables its button only when LocationHelper has a
	 * last location; it runs on resume, on each location update and after permission is granted.
	 */
	private void refreshLocation()
	{
		if (googleMap!=null)
		{
			try
			{
				// Throws SecurityException without location permission; the empty catch then
				// leaves the layer, the button and the route guide as they were.
				googleMap.setMyLocationEnabled(true);
				boolean locationAvailable=LocationHelper.getInstance().getLastLocation()!=null;
				googleMap.getUiSettings().setMyLocationButtonEnabled(locationAvailable);
				// The guide's use-current-position button depends on having a location, so the
				// guide is refreshed whenever the location changes.
				if (routeMode)
				{
					updateRouteGuide();
				}
			}
			catch (SecurityException e)
			{
			}
		}
		else
		{
			Log.w(TAG,"Map not available");
		}

	}

	/**
	 * Clears the map and redraws everything from saved state, so any marker or polyline that is
	 * not rebuilt here disappears on each call. Route mode redraws nearby stations, the end
	 * markers and the route legs; map mode redraws the filtered stations and the selection.
	 */
	private void refreshMarkers()
	{
		if (googleMap!=null)
		{
			googleMap.clear();
		}
		// map.clear() has removed this marker; nulling the field makes upsertMarker create a new
		// one instead of moving a marker that is gone.
		selectedStationMarker=null;
		if (searchMarkerOptions!=null)
		{
			searchMarker=addMarker(searchMarkerOptions);
		}
		if (routeMode)
		{
			Map<String,Station> map=BicingSession.getInstance().getStationMap();
			// With a valid route, the ends come from the route's station ids; without one, they
			// come from the ids the user chose, and each end is handled only when its id is set.
			if (currentRoute!=null && !currentRoute.hasError())
			{
				routeStationMarkers=new HashMap<com.google.android.gms.maps.model.Marker, Station>();

				Station station=map.get(currentRoute.getDestinationStationId());
				// Nearby stations are limited to the same electric or manual type as the chosen
				// end station.
				boolean electric=station.isElectric();
				// Destination stations are marked first, so a station near both ends is tagged 2
				// and then overwritten with 1 by the origin pass.
				markStationsNear(destinationMarkerOptions.getPosition(), currentRoute.getDestinationStationId(), 2, electric);
				station=map.get(currentRoute.getOriginStationId());
				electric=station.isElectric();
				markStationsNear(originMarkerOptions.getPosition(), currentRoute.getOriginStationId(), 1, electric);

				// An exception while drawing the legs is printed and the remaining legs are
				// skipped, but the origin and destination markers below are still added.
				try
				{
					markRouteEnds(currentRoute.getOriginStationId(), currentRoute.getDestinationStationId());
					RouteLeg walk1=currentRoute.getBeginLeg();
					drawRoute(walk1, true);
					RouteLeg bike=currentRoute.getBicingLeg();
					drawRoute(bike, false);
					RouteLeg walk2=currentRoute.getEndLeg();
					drawRoute(walk2, true);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				routeStationMarkers=new HashMap<com.google.android.gms.maps.model.Marker, Station>();

				if (destinationStationId!=null)
				{
					Station station=map.get(destinationStationId);
					boolean electric=station.isElectric();

					markStationsNear(destinationMarkerOptions.getPosition(), destinationStationId, 2, electric);
				}
				if (originStationId!=null)
				{
					Station station=map.get(originStationId);
					boolean electric=station.isElectric();

					markStationsNear(originMarkerOptions.getPosition(), originStationId, 1, electric);
				}
				markRouteEnds(originStationId, destinationStationId);
			}
			// The user's end markers are drawn last so the fields point at live markers again; an
			// end with no position gets null from addMarker.
			if (originMarkerOptions!=null)
			{
				originMarker=addMarker(originMarkerOptions);
			}
			if (destinationMarkerOptions!=null)
			{
				destinationMarker=addMarker(destinationMarkerOptions);
			}
		}
		else
		{
			// Map mode keeps selectedStation across redraws and shows its marker again without
			// moving the camera.
			addStationMarkers();
			showSelectedStationMarker(selectedStation, false);
		}
	}

	/**
	 * Does nothing before the map is ready. Closed stations get the closed icon and open ones a
	 * fill icon; for example, 6 bikes and 14 slots in bike mode is 6 of 20, below 7.5, so the 25
	 * icon.
	 */
	private void addStationMarkers()
	{
		if (googleMap!=null)
		{
			ArrayList<Station> stations=BicingSession.getInstance().getStations();
			int stationCount=stations.size();
			stationMarkers=new HashMap<com.google.android.gms.maps.model.Marker, Station>();
			for (int i=0; i<stationCount; i++)
			{
				Station station=stations.get(i);
				boolean electric=station.isElectric();
				if (stationFilter==Constants.STATION_FILTER_ALL ||
						(stationFilter==Constants.STATION_FILTER_MANUAL && !electric) ||
						(stationFilter==Constants.STATION_FILTER_ELECTRIC && electric))
				{
					int stationIcon=R.drawable.map_station_closed;
					if (station.isOpen())
					{
						int itemIconNumber=bikeMode ? station.getBikes() : station.getSlots();
						stationIcon=stationIconFor(itemIconNumber, station.getBikes()+station.getSlots(), station.isElectric());
					}

					LatLng stationLocation=new LatLng(station.getLatitude(),station.getLongitude());
					MarkerOptions markerOptions=new MarkerOptions()
							.position(stationLocation)
							.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(stationIcon))
							.visible(true);
					com.google.android.gms.maps.model.Marker marker=googleMap.addMarker(markerOptions);
					stationMarkers.put(marker, station);
				}
			}
		}
	}

	/**
	 * New options have no position, so addMarker skips an end until the user places it and its
	 * marker field stays null; draggable lets the user move the ends, which onMarkerDragEnd
	 * handles.
	 */
	private void resetRouteMarkers()
	{
		originMarkerOptions=new MarkerOptions().draggable(true);
		destinationMarkerOptions=new MarkerOptions().draggable(true);
	}

	/**
	 * Does nothing once googleMap is set, so onResume can call it every time. Without Google Play
	 * services it shows the library's error dialog or, when that returns null, a plain localized
	 * message; otherwise it asks the child SupportMapFragment for the map, delivered to
	 * onMapReady.
	 */
	private void initMap()
	{
		if (googleMap==null)
		{
			int resultCode=GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
			if (resultCode!=ConnectionResult.SUCCESS)
			{
				Dialog googlePlayErrorDialog=GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 1);
				if (googlePlayErrorDialog==null)
				{
					googlePlayErrorDialog=DialogUtils.createDialogBuilder(getActivity())
							.setMessage(LocalizedStrings.getInstance().getString(getActivity().getApplicationContext(),"error_googleplayservices_not_available"))
							.setPositiveButton("Ok",null)
							.create();
				}
				googlePlayErrorDialog.show();
			}
			else
			{
				SupportMapFragment mapFragment=(SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
				mapFragment.getMapAsync(this);
			}
		}
	}

	/**
	 * Returns at once when the mode is unchanged. Otherwise it tracks the switch, relabels the
	 * toggle button, shows a tooltip toast, redraws the markers and shows or hides the route
	 * controls.
	 */
	private void setRouteMode(boolean routeModeValue)
	{
		if (routeModeValue!=routeMode)
		{
			routeMode=routeModeValue;

			if (routeMode)
			{
				AnalyticsTracker.getInstance().trackEvent("map", "route");
			}
			else
			{
				AnalyticsTracker.getInstance().trackEvent("map", "map");
			}
			LocalizedStrings strings=LocalizedStrings.getInstance();

			// The label names the mode the button switches to, so in route mode it shows the
			// map-mode string.
			String buttonTitleId=routeMode ? "map_mode_map" : "map_mode_route";
			String buttonTitle=strings.getString(getActivity(),buttonTitleId);
			mapRouteButton.setText(buttonTitle);

			if (routeMode)
			{
				String text=strings.getString(getActivity(),"map_routemode_tooltip");
				showToast(R.drawable.map_station_origin,text);
			}
			else
			{
				String text=strings.getString(getActivity(),"map_mapmode_tooltip");
				showToast(R.drawable.map_station_closed,text);
			}
			// refreshMarkers has to run after routeMode is assigned, since it chooses route or
			// station markers from that flag.
			refreshMarkers();
			if (routeMode)
			{
				updateRouteGuide();
			}
			else
			{
				routeListButton.setVisibility(View.GONE);
				routeGuideLayout.setVisibility(View.GONE);
				newRouteButton.setVisibility(View.GONE);
			}


		}

	}

	/**
	 * Shows the guide banner with the use-current-position button at step 0, without it at step 1,
	 * and hides the banner at step 2; any other value leaves it as it was. The route list button
	 * shows only for a route without error, and the new-route button from step 1 on.
	 */
	private void updateRouteGuide()
	{
		if (routeStep==0)
		{
			showRouteGuide(R.drawable.map_station_origin, LocalizedStrings.getInstance().getString(getActivity(), "map_routeguide_origin"), true);
		}
		else if (routeStep==1)
		{
			showRouteGuide(R.drawable.map_station_destination, LocalizedStrings.getInstance().getString(getActivity(), "map_routeguide_destination"), false);
		}
		else if (routeStep==2)
		{
			routeGuideLayout.setVisibility(View.GONE);
		}
		routeListButton.setVisibility(currentRoute!=null && !currentRoute.hasError() ? View.VISIBLE : View.GONE);
		newRouteButton.setVisibility(routeStep>0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Outside route mode only the step changes; setRouteMode updates the guide when route mode is
	 * entered.
	 */
	private void setRouteStep(int routeStepValue)
	{
		routeStep=routeStepValue;
		if (routeMode)
		{
			updateRouteGuide();
		}

	}

	/**
	 * Sends a request only when both end markers exist and routeStep is 2, and otherwise returns.
	 * An older route is dropped and the map is redrawn first, so its lines are gone while the new
	 * one loads.
	 */
	private void requestRouteIfReady()
	{
		if (originMarker!=null && destinationMarker!=null && routeStep==2)
		{
			if (currentRoute!=null)
			{
				currentRoute=null;
				refreshMarkers();
			}
			loadingRouteLayout.setVisibility(View.VISIBLE);
			routeListButton.setVisibility(View.GONE);
			// stopType follows the filter: 3 for all stations, 1 for manual only, and 2 otherwise,
			// which covers the electric-only filter.
			int stopType=2;
			if (stationFilter==Constants.STATION_FILTER_ALL)
			{
				stopType=3;
			}
			else if (stationFilter==Constants.STATION_FILTER_MANUAL)
			{
				stopType=1;
			}
			// Passes both end markers and both station ids, either of which may be null;
			// onStationDataUpdated later hides the loading layout and stores the route it
			// receives.
			BicingSession.getInstance().requestRoute(getActivity(), originMarker, destinationMarker,
					originStationId, destinationStationId, stopType);
		}

	}

	/**
	 * Creates a marker when marker is null; otherwise moves it and replaces its title and snippet.
	 * The icon is used only on creation, and a null icon becomes the default pin. Given options
	 * get the same position and text, so a later refreshMarkers rebuilds the marker in the same
	 * place.
	 */
	final com.google.android.gms.maps.model.Marker upsertMarker(com.google.android.gms.maps.model.Marker marker, LatLng markerPosition,
																String title, String subtitle, com.google.android.gms.maps.model.BitmapDescriptor markerIcon,
																MarkerOptions options)
	{
		if (markerIcon==null)
		{
			markerIcon=com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker();
		}
		if (marker==null)
		{
			if (options==null)
			{
				options=new MarkerOptions();
			}
			options.position(markerPosition).icon(markerIcon).title(title).snippet(subtitle);
			marker=googleMap.addMarker(options);
		}
		else
		{
			marker.setPosition(markerPosition);
			marker.setTitle(title);
			marker.setSnippet(subtitle);
			if (options!=null)
			{
				options.position(markerPosition).title(title).snippet(subtitle);
			}
		}
		return marker;
	}

	/**
	 * Places or moves the marker with no title, hides its info window, then starts a
	 * ReverseGeocodeTask on the thread pool with the point, the marker and its options.
	 */
	private com.google.android.gms.maps.model.Marker placeRouteMarker(com.google.android.gms.maps.model.Marker marker, LatLng latLng, com.google.android.gms.maps.model.BitmapDescriptor markerIcon, MarkerOptions options)
	{
		marker=upsertMarker(marker, latLng, null, null, markerIcon, options);

		marker.hideInfoWindow();

		ReverseGeocodeTask reverseGeocodeTask=new ReverseGeocodeTask(this, getActivity(),
				latLng.latitude, latLng.longitude, marker, options);

		reverseGeocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{getActivity()});

		return marker;
	}

	/**
	 * Requires a non-null currentRoute; attaches the current end markers to the route before
	 * handing it to BicingSession.setRoute.
	 */
	public final void saveRoute()
	{
		currentRoute.setOriginMarker(originMarker);
		currentRoute.setDestinationMarker(destinationMarker);
		BicingSession.getInstance().setRoute(currentRoute);
	}

	// Update mapa con posicion actual pedida
	@Override
	public final void refreshFragment()
	{
		refreshLocation();
	}

	/**
	 * Finds every view, sets the starting state (bike mode, map mode, step 0, all stations), wires
	 * the search listeners, reads the station id from the intent and starts loading the map. All
	 * visible texts come from LocalizedStrings by key.
	 */
	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle)
	{
		RelativeLayout layout=(RelativeLayout) layoutInflater.inflate(R.layout.mapfragment,container,false);

		mapModeButton=(Button) layout.findViewById(R.id.mapModeButton);
		routeModeButton=(Button) layout.findViewById(R.id.routeModeButton);
		mapRouteButton=(Button) layout.findViewById(R.id.mapRouteButton);
		sideMenuButton=(ImageButton) layout.findViewById(R.id.sidemenuButton);
		bikeModeButton=(ImageButton) layout.findViewById(R.id.bikesSlotsButton);
		stationTypeButton=(ImageButton) layout.findViewById(R.id.bikeTypeButton);
		loadingRouteLayout=(ViewGroup) layout.findViewById(R.id.loadingRouteLayout);
		loadingRouteLayout.setVisibility(View.GONE);
		updateStationsButton=(ImageButton) layout.findViewById(R.id.updateStationsButton);
		updateStationsButton.setVisibility(View.VISIBLE);
		updateStationsProgress=layout.findViewById(R.id.updateStationsWaitProgressBar);
		updateStationsProgress.setVisibility(View.GONE);
		routeListButton=(ImageButton) layout.findViewById(R.id.routeListButton);
		routeListButton.setVisibility(View.GONE);
		waitRouteText=(TextView) layout.findViewById(R.id.waitRouteText);
		routeGuideLayout=(ViewGroup) layout.findViewById(R.id.routeGuideLayout);
		routeGuideLayout.setVisibility(View.GONE);
		routeGuideIcon=(ImageView) layout.findViewById(R.id.routeGuideIconImage);
		routeGuideText=(TextView) layout.findViewById(R.id.routeGuideText);
		routeGuideButton=(Button) layout.findViewById(R.id.routeGuideButton);
		newRouteButton=(Button) layout.findViewById(R.id.newRouteLayout);
		newRouteButton.setVisibility(View.GONE);
		detailTitle=(TextView) layout.findViewById(R.id.detailTitle);
		bikesValue=(TextView) layout.findViewById(R.id.bikesValue);
		slotsValue=(TextView) layout.findViewById(R.id.slotsValue);
		heightValue=(TextView) layout.findViewById(R.id.heightValue);
		bikesIcon=(ImageView) layout.findViewById(R.id.bikesIcon);
		parkingIcon=(ImageView) layout.findViewById(R.id.parkingIcon);
		detailButton=(ImageButton) layout.findViewById(R.id.detailButton);
		detailSubtitleView=(ViewGroup) layout.findViewById(R.id.detailSubtitleView);
		closedStationText=(TextView)layout.findViewById(R.id.closedStationTextView);
		promoView=layout.findViewById(R.id.promo);
		// bikeMode is already true when setBikeMode(true) is called, so that call returns early
		// and shows no toast.
		bikeMode=true;
		setBikeMode(bikeMode);
		// Assigned directly, not through setRouteMode, so no analytics event or tooltip fires at
		// start-up.
		routeMode=false;
		mapModeButton.setSelected(true);
		setRouteStep(0);
		stationFilter=Constants.STATION_FILTER_ALL;
		clearTextButton=(ImageButton) layout.findViewById(R.id.clearTextButton);
		clearTextButton.setVisibility(View.GONE);
		searchEditText=(EditText) layout.findViewById(R.id.searhEditText);
		searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));

		Intent intent=getActivity().getIntent();
		selectedStationId=intent.getStringExtra("stationSelected");
		if (selectedStationId!=null)
		{
			AnalyticsTracker.getInstance().trackScreen("/map/"+selectedStationId);
		}
		else
		{
			AnalyticsTracker.getInstance().trackScreen("/map");
		}

		// initialize the maps library
		com.google.android.gms.maps.MapsInitializer.initialize(getActivity().getApplicationContext());

		// Empty options with no position; addMarker skips them until a map click or a search sets
		// one.
		searchMarkerOptions=new MarkerOptions();
		resetRouteMarkers();

		initMap();

		currentRoute=null;
		originStationId=null;
		destinationStationId=null;

		FragmentActivity activity=getActivity();

		LocalizedStrings strings=LocalizedStrings.getInstance();
		searchEditText.setHint(strings.getString(activity,"map_searchhint"));
		mapModeButton.setText(strings.getString(activity,"map_mode_map"));
		routeModeButton.setText(strings.getString(activity,"map_mode_route"));
		mapRouteButton.setText(strings.getString(activity,routeMode ? "map_mode_map" : "map_mode_route"));
		waitRouteText.setText(strings.getString(activity,"map_loadingroute"));
		newRouteButton.setText(strings.getString(activity,"map_new_route"));
		closedStationText.setText(strings.getString(activity,"map_footer_stationclosed"));
		routeGuideButton.setText(strings.getString(activity,"map_routeorigin_usecurrentposition"));

		// disable soft keyboard
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		return layout;
	}

	/**
	 * Registers this fragment for map events, turns on location when permitted, draws the markers
	 * and moves the camera at zoom 15. A station id from the intent is selected and centred;
	 * otherwise the camera goes to the station closest to the last location.
	 */
	@Override
	public final void onMapReady(com.google.android.gms.maps.GoogleMap map)
	{
		googleMap=map;
		if (googleMap!=null)
		{
			googleMap.setOnMarkerClickListener(this);
			googleMap.setOnMapClickListener(this);
			googleMap.setOnMarkerDragListener(this);
			googleMap.setOnMyLocationButtonClickListener(this);
			if (LocationHelper.hasLocationPermission(getActivity()))
			{
				refreshLocation();
			}

		}

		refreshMarkers();

		// The promo shows only when the map was opened without a chosen station.
		showPromo=selectedStationId!=null ? false : true;
		if (selectedStationId!=null)
		{
			Map<String,Station> stationMap=BicingSession.getInstance().getStationMap();
			if (stationMap!=null)
			{
				Station station=stationMap.get(selectedStationId);
				selectStation(station, false);
				LatLng position=getStationLatLng(station);
				CameraPosition cameraPosition=CameraPosition.fromLatLngZoom(position, 15f);
				googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
			else
			{
				Log.w(TAG,"Stations are null");
			}
		}
		else
		{
			Station closestStation=null;
			// Starting at Float.MAX_VALUE makes the first station with a finite distance the
			// closest so far; ties keep the earlier station because the test is strict.
			float minDistance=Float.MAX_VALUE;
			Location myLocation=LocationHelper.getInstance().getLastLocation();
			ArrayList<Station> stationList=BicingSession.getInstance().getStations();

			// Get closest station
			int stationCount=stationList.size();
			for (int i=0; i<stationCount; i++)
			{
				Station station=stationList.get(i);
				float distanceToStation=station.getDistance(myLocation);
				if (distanceToStation<minDistance)
				{
					closestStation=station;
					minDistance=distanceToStation;
				}
			}
			if (!showPromo && closestStation!=null)
			{
				selectStation(closestStation, false);
			}
			// With no stations, closestStation is null and getStationLatLng picks the last
			// location or the fixed centre point.
			LatLng position=getStationLatLng(closestStation);
			CameraPosition cameraPosition=CameraPosition.fromLatLngZoom(position, 15f);
			googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
		}

	}

	/**
	 * Hides the window while the marker moves; onMarkerDragEnd shows it again once the marker is
	 * placed.
	 */
	@Override
	public final void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker)
	{
		marker.hideInfoWindow();
	}

	/**
	 * Matches the dragged marker to the origin or destination by id and places that end again at
	 * the drop point with its own icon; a route is then requested if both ends exist and the step
	 * is 2.
	 */
	@Override
	public final void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker)
	{
		if (originMarker!=null && marker.getId().equals(originMarker.getId()))
		{
			LatLng markerPosition=marker.getPosition();
			com.google.android.gms.maps.model.BitmapDescriptor markerIcon=com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_station_origin);

			originMarker=placeRouteMarker(originMarker, markerPosition, markerIcon, originMarkerOptions);
		}
		else if (destinationMarker!=null && marker.getId().equals(destinationMarker.getId()))
		{
			LatLng markerPosition=marker.getPosition();
			com.google.android.gms.maps.model.BitmapDescriptor markerIcon=com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_station_destination);

			destinationMarker=placeRouteMarker(destinationMarker, markerPosition, markerIcon, destinationMarkerOptions);
		}
		// The station ids are cleared so the route request gets null ids and is planned from
		// the marker positions.
		originStationId=null;
		destinationStationId=null;
		requestRouteIfReady();
		// Shows the window of the marker passed in; for a route end, this is the marker that
		// placeRouteMarker just moved.
		marker.showInfoWindow();
	}

	/**
	 * Returns false so the map still runs its own centre-on-location action. Without a last
	 * location the user is told it is unavailable; when LocationHelper has one but the map layer
	 * does not yet, the camera is moved via getStationLatLng(null).
	 */
	@Override
	public final boolean onMyLocationButtonClick()
	{
		if (googleMap!=null)
		{
			Location myLocation=LocationHelper.getInstance().getLastLocation();
			boolean hasLocation=myLocation!=null;
			if (!hasLocation)
			{
				LocationHelper.notifyLocationUnavailable(getActivity());
			}
			else if (googleMap.getMyLocation()==null)
			{
				LatLng position=getStationLatLng(null);
				googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(position));
			}
		}
		return false;
	}

	/**
	 * In route mode before step 2, the first tap places the origin and moves to step 1; the second
	 * places the destination, moves to step 2 and requests the route. Otherwise, including route
	 * mode at step 2, the tap moves the search marker. The camera then pans to the tapped point.
	 */
	@Override
	public final void onMapClick(LatLng point)
	{
		com.google.android.gms.maps.model.Marker marker=null;
		if (routeMode && routeStep!=2)
		{
			if (routeStep==0)
			{
				LatLng markerPosition=point;
				com.google.android.gms.maps.model.BitmapDescriptor markerIcon=com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_station_origin);
				marker=originMarker;

				originMarker=placeRouteMarker(marker, markerPosition, markerIcon, originMarkerOptions);
				setRouteStep(1);
			}
			else if (routeStep==1)
			{
				LatLng markerPosition=point;
				com.google.android.gms.maps.model.BitmapDescriptor markerIcon=com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_station_destination);
				marker=destinationMarker;

				destinationMarker=placeRouteMarker(marker, markerPosition, markerIcon, destinationMarkerOptions);
				setRouteStep(2);
				requestRouteIfReady();
			}
			updateRouteGuide();
		}
		else
		{
			marker=searchMarker;
			LatLng markerPosition=point;
			// A null icon makes upsertMarker use the default marker.
			com.google.android.gms.maps.model.BitmapDescriptor markerIcon=null;

			searchMarker=placeRouteMarker(marker, markerPosition, markerIcon, searchMarkerOptions);
		}

		googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(point));
	}

	/**
	 * Builds a custom toast with the given icon and text, centred vertically. The previous toast
	 * from this method is cancelled first, so the new one replaces it instead of waiting behind
	 * it.
	 */
	private void showToast(int itemIcon, String itemText)
	{
		Activity activity=getActivity();
		LayoutInflater inflater=activity.getLayoutInflater();
		View layout=inflater.inflate(R.layout.custom_toast,
				(ViewGroup) activity.findViewById(R.id.customToast));
		ImageView imageView=(ImageView) layout.findViewById(R.id.imageView);
		imageView.setImageResource(itemIcon);
		TextView textView=(TextView) layout.findViewById(R.id.textView);
		textView.setText(itemText);
		hideToast();
		Toast toastLocal=new Toast(activity);
		toastLocal.setView(layout);
		final int offset=0;
		toastLocal.setGravity(Gravity.CENTER_VERTICAL, offset, 0);
		toastLocal.setDuration(Toast.LENGTH_SHORT);
		toastLocal.show();
		toast=toastLocal;
	}

	private void hideToast()
	{
		if (toast!=null)
		{
			toast.cancel();
			toast=null;
		}
	}

	/**
	 * The use-current-position button shows only when the caller allows it and LocationHelper has
	 * a last location.
	 */
	private void showRouteGuide(int guideImage, String guideMessage, boolean showUseCurrent)
	{
		routeGuideLayout.setVisibility(View.VISIBLE);
		routeGuideIcon.setImageResource(guideImage);
		routeGuideText.setText(guideMessage);
		Location location=LocationHelper.getInstance().getLastLocation();
		boolean showUseCurrentButton=showUseCurrent && location!=null;
		routeGuideButton.setVisibility(showUseCurrentButton ? View.VISIBLE : View.GONE);
	}

	/**
	 * A null route, or one whose hasError is true, counts as an error. Error codes up to 21 show a
	 * dialog with the matching localized message and an OK handler; higher codes or a null route
	 * show the generic error. The received route is stored in both cases, and refreshMarkers draws
	 * route lines only when it has no error.
	 */
	@Override
	public final void onStationDataUpdated(Route routeValue)
	{
		boolean error=routeValue==null || routeValue.hasError();
		Log.d(TAG,"route updated "+(error ? "error" : "ok"));
		loadingRouteLayout.setVisibility(View.GONE);

		if (!error)
		{
			if (routeMode)
			{
				routeListButton.setVisibility(View.VISIBLE);
			}

		}
		else
		{
			FragmentActivity activity=getActivity();
			if (routeValue!=null && routeValue.getErrorCode()<=21)
			{
				LocalizedStrings strings=LocalizedStrings.getInstance();
				// For example, error code 7 reads the string key viabicing_error_7.
				String errorMessageKey="viabicing_error_"+routeValue.getErrorCode();
				String errorMessage=strings.getString(activity,errorMessageKey);
				DialogUtils.createDialogBuilder(activity)
						.setTitle(strings.getString(activity,"dialog_error"))
						.setMessage(errorMessage)
						.setPositiveButton(strings.getString(activity,"dialog_ok"),new ConfirmClickListener(this))
						.create()
						.show();
			}
			else
			{
				ErrorHandler.showGenericError(activity);
			}
			currentRoute=null;
		}
		currentRoute=routeValue;
		refreshMarkers();
	}

	/**
	 * Adds a bordered marker titled with the station name over each given end station. Each is
	 * shifted by 5e-07 degrees south and west, as the selection marker is, and is not stored, so
	 * it lasts until the next map.clear().
	 */
	private void markRouteEnds(String originStationId, String destinationStationId)
	{
		Map<String,Station> stationMap=BicingSession.getInstance().getStationMap();
		if (originStationId!=null)
		{
			Station stationOrigin=stationMap.get(originStationId);
			LatLng markerPosition=new LatLng(stationOrigin.getLatitude()-5e-07,
					stationOrigin.getLongitude()-5e-07);
			String title=stationOrigin.getName();
			String subtitle=null;
			com.google.android.gms.maps.model.BitmapDescriptor markerIcon=com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_station_border_origin);
			upsertMarker(null, markerPosition, title, subtitle, markerIcon, null);
		}
		if (destinationStationId!=null)
		{
			Station stationDestination=stationMap.get(destinationStationId);
			LatLng markerPosition=new LatLng(stationDestination.getLatitude()-5e-07,
					stationDestination.getLongitude()-5e-07);
			com.google.android.gms.maps.model.BitmapDescriptor markerIcon=com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_station_border_destination);
			String title=stationDestination.getName();
			String subtitle=null;
			upsertMarker(null, markerPosition, title, subtitle, markerIcon, null);
		}

	}

	/**
	 * Marks open stations of the given electric type near an end point, records them in
	 * routeStationMarkers and tags each with routeType. routeStationMarkers must already exist and
	 * location must be non-null.
	 */
	private void markStationsNear(LatLng location, String stationId,
			int routeType, boolean electric)
	{
		// The provider name is left empty; this Location only carries coordinates for distanceTo.
		Location endLocation=new Location("");
		endLocation.setLatitude(location.latitude);
		endLocation.setLongitude(location.longitude);
		ArrayList<Station> stations=BicingSession.getInstance().getStations();
		int stationCount=stations.size();
		for (int i=0; i<stationCount; i++)
		{
			Station station=stations.get(i);
			if (station!=null && station.isOpen() && station.isElectric()==electric)
			{
				float distanceToStation=station.distanceTo(endLocation);
				// Stations within 500 m are marked. The station whose id equals stationId is
				// always marked, even when it is farther away.
				if (distanceToStation<500.0f || station.getId().equals(stationId))
				{
					LatLng stationLatLng=new LatLng(station.getLatitude(), station.getLongitude());

					int itemIconNumber=bikeMode ? station.getBikes() : station.getSlots();
					int itemIcon=stationIconFor(itemIconNumber, station.getBikes()+station.getSlots(), station.isElectric());
					MarkerOptions stationMarkerOptions=new MarkerOptions().position(stationLatLng)
							.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(itemIcon)).visible(true);
					com.google.android.gms.maps.model.Marker marker=googleMap.addMarker(stationMarkerOptions);
					routeStationMarkers.put(marker, station);
					station.setRouteType(routeType);
				}
			}
		}
	}

	/**
	 * Draws a leg as polylines through its step positions. A walking leg is one grey line; the
	 * bike leg is split wherever a step's type changes between 4 and any other value, red for
	 * type-4 runs and green for the rest. A leg with null steps draws nothing.
	 */
	private void drawRoute(RouteLeg leg, boolean walk)
	{
		List<RouteStep> steps=leg.getSteps();
		if (steps!=null)
		{
			int grey=Color.parseColor("#9c9c9b");
			int red=Color.parseColor("#db1a3e");
			int green=Color.parseColor("#00ff00");
			PolylineOptions polylineOptions=new PolylineOptions();
			int stepCount=steps.size();
			boolean previousElectric=false;
			for (int i=0; i<stepCount; i++)
			{
				RouteStep step=steps.get(i);
				boolean electric=step.getType()==4;
				if (i==0)
				{
					previousElectric=electric;
				}
				// split in two polylines to indicate normal/electric bike
				if (!walk && i>0 && previousElectric!=electric)
				{
					// The step where the type changes ends the old line and also starts the new
					// one, so the lines meet with no gap. For example, types 1, 1, 4, 4 give a
					// green line through steps 0 to 2 and a red line through steps 2 to 3.
					polylineOptions.add(step.getPosition());
					polylineOptions.color(previousElectric ? red : green);
					googleMap.addPolyline(polylineOptions);
					polylineOptions=new PolylineOptions();
					previousElectric=electric;
				}
				polylineOptions.add(step.getPosition());
			}

			polylineOptions.color(walk ? grey : previousElectric ? red : green);
			googleMap.addPolyline(polylineOptions);
		}
	}

	/**
	 * Looks the marker up in the station map of the current mode. Returning true for a station
	 * stops the map's default handling; returning false for search, route-end or border markers
	 * lets the map centre on them and show their info window.
	 */
	@Override
	public final boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker)
	{
		boolean stationSelected=false;
		HashMap<com.google.android.gms.maps.model.Marker, Station> stations=routeMode ? routeStationMarkers : stationMarkers;
		Station station=stations.get(marker);
		if (station!=null)
		{
			selectStation(station, true);
			stationSelected=true;
		}

		return stationSelected;
	}

	/**
	 * Stores the station even when it is null, so a map-mode redraw shows the same selection. The
	 * marker has a transparent icon offset by 5e-07 degrees, so only its info window with the
	 * station name can be seen.
	 */
	private void showSelectedStationMarker(Station station, boolean moveToMarker)
	{
		selectedStation=station;
		if (station!=null)
		{
			LatLng markerPosition=new LatLng(station.getLatitude()-5e-07,
					station.getLongitude()-5e-07);
			String title=station.getName();
			String subtitle=null;
			com.google.android.gms.maps.model.BitmapDescriptor markerIcon=com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_map_transparent);
			selectedStationMarker=upsertMarker(selectedStationMarker, markerPosition, title, subtitle, markerIcon, null);
			selectedStationMarker.showInfoWindow();

			if (moveToMarker)
			{
				googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(markerPosition));
			}
		}
	}

	/**
	 * Hides the promo. In route mode with a route, a tap on a station marked near an end chooses
	 * it as the new origin or destination; otherwise the selection marker is shown. The detail
	 * panel is filled afterwards, so the station must not be null.
	 */
	private void selectStation(Station station, boolean moveToStation)
	{
		if (showPromo)
		{
			showPromo=false;
		}
		promoView.setVisibility(showPromo ? View.VISIBLE : View.GONE);

		// Check if station is new route origin/destination
		if (routeMode && currentRoute!=null)
		{
			boolean computingNewRoute=false;

			// Route type 1 marks a station near the origin. For example, with route origin 12, a
			// tap on station 15 of type 1 sets originStationId to 15, keeps the route's
			// destination station and starts a new request.
			if (station.getRouteType()==1)
			{
				computingNewRoute=currentRoute.getOriginStationId()==null || !currentRoute.getOriginStationId().equals(station.getId());
				originStationId=station.getId();
				destinationStationId=currentRoute.getDestinationStationId();
			}
			else if (station.getRouteType()==2)
			{
				computingNewRoute=currentRoute.getDestinationStationId()==null || !currentRoute.getDestinationStationId().equals(station.getId());
				originStationId=currentRoute.getOriginStationId();
				destinationStationId=station.getId();
			}

			// refreshMarkers first draws stations around the ids just set, then
			// requestRouteIfReady drops the old route and sends the new ids.
			if (computingNewRoute)
			{
				refreshMarkers();
				requestRouteIfReady();
			}

		}
		else
		{
			// show transparent marker to move camera and show info window
			showSelectedStationMarker(station,moveToStation);
		}
		detailTitle.setText(station.getName());
		closedStationText.setVisibility(station.isOpen() ? View.GONE : View.VISIBLE);
		detailSubtitleView.setVisibility(!station.isOpen() ? View.GONE : View.VISIBLE);
		int iconId;

		if (station.isOpen())
		{
			int bikes=station.getBikes();
			String bikesText=LocalizedStrings.getInstance().getString(getActivity(),"station_list_bikes");
			bikesValue.setText(bikes+" "+bikesText);
			int slots=station.getSlots();
			String slotsText=LocalizedStrings.getInstance().getString(getActivity(),"station_list_slots");
			slotsValue.setText(slots+" "+slotsText);
			String metersText=LocalizedStrings.getInstance().getString(getActivity(),"station_list_meters");
			heightValue.setText(station.getHeight()+" "+metersText);

			// Bike icon is red at 0, yellow for 1 to 4 and green from 5; the slot icon below uses
			// the same thresholds with orange in place of yellow.
			if (bikes<5)
			{
				iconId=bikes==0 ? R.drawable.ic_bike_red : R.drawable.ic_bike_yellow;
			}
			else
			{
				iconId=R.drawable.ic_bike_green;
			}
			bikesIcon.setImageDrawable(getResources().getDrawable(iconId));

			if (slots<5)
			{
				iconId=slots==0 ? R.drawable.ic_parking_red : R.drawable.ic_parking_orange;
			}
			else
			{
				iconId=R.drawable.ic_parking_green;
			}

			parkingIcon.setImageDrawable(getResources().getDrawable(iconId));
		}
		// The detail button carries the selected station in its tag.
		detailButton.setTag(station);
		AnalyticsTracker.getInstance().trackEvent("map","onClickStation",station.getId());

	}

	/**
	 * Swaps the button for a progress view until onLoadingChanged restores it.
	 */
	public void onClickUpdateStations(View view)
	{
		updateStationsButton.setImageResource(R.drawable.list_icon_empty);
		updateStationsProgress.setVisibility(View.VISIBLE);
		BicingSession.getInstance().updateStations(getActivity());
	}

	public void onClickMapMode(View view)
	{
		setRouteMode(!routeMode);
	}

	/**
	 * Acts only at step 0. If no origin is placed yet, it is placed at the current location, or at
	 * the fixed centre point when the location is unknown or more than 15 km from it, and the
	 * camera pans there; an existing origin is kept. Either way the step moves to 1.
	 */
	public void onClickRouteGuideNext(View view)
	{
		if (routeStep==0)
		{
			if (originMarker==null)
			{
				// locationManager is set only when startLocationUpdates ran without requesting
				// permission; when it is null no origin is placed, but the step still moves to 1.
				if (locationManager!=null)
				{
					Location location=null;
					// Both exception types are swallowed, so a failed lookup leaves location null
					// and leads to the fixed centre point.
					try
					{
						location=LocationHelper.getInstance().getCurrentLocation(getActivity());
					}
					catch (SecurityException e)
					{

					}
					catch (Exception e)
					{

					}

					LatLng markerPosition;
					if (location==null)
					{
						markerPosition=new LatLng(41.38751, 2.1695);
						LocationHelper.notifyLocationUnavailable(getActivity());
					}
					else
					{
						markerPosition=new LatLng(location.getLatitude(), location.getLongitude());
						if (!isInCatalunya(markerPosition))
						{
							markerPosition=new LatLng(41.38751, 2.1695);
						}
					}

					com.google.android.gms.maps.model.BitmapDescriptor markerIcon=com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_station_origin);
					originMarker=placeRouteMarker(originMarker, markerPosition, markerIcon, originMarkerOptions);
					googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(markerPosition));
				}
				else
				{
					Log.w(TAG,"Error: setOriginMarkerToCurrentLocation - LocationManager is null");
				}

			}
			setRouteStep(1);
		}
	}

	// true if the point is within 15 km of Barcelona's centre
	static boolean isInCatalunya(LatLng latLng)
	{
		Location catalunya=new Location("catalunya");
		catalunya.setLatitude(41.38751);
		catalunya.setLongitude(2.1695);
		Location point=new Location("point");
		point.setLatitude(latLng.latitude);
		point.setLongitude(latLng.longitude);

		// Exactly 15 km counts as inside, which matches getStationLatLng, where only distances
		// above 15 fall back.
		float distanceCatalunya=point.distanceTo(catalunya)/1000.0f;
		return distanceCatalunya<=15.0f;
	}

	/**
	 * Starts an AddressSearchTask for the text on the thread pool, passing the activity as its
	 * context.
	 */
	void searchAddress(String address)
	{
		AddressSearchTask searchTask=new AddressSearchTask(this, getActivity(), address);
		searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{getActivity()});
	}

	void showNoSearchResults()
	{
		String message=LocalizedStrings.getInstance().getString(getActivity(),"map_nosearchresults");
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Resets route planning to step 0: it drops the route, the end markers, the station ids and
	 * the saved positions, clears the session's route and redraws. The marker fields are nulled,
	 * not removed, because refreshMarkers clears the map and adds nothing for empty options.
	 */
	public void onClickNewRoute(View view)
	{
		currentRoute=null;
		originMarker=null;
		destinationMarker=null;
		originStationId=null;
		destinationStationId=null;
		resetRouteMarkers();
		setRouteStep(0);
		newRouteButton.setVisibility(View.GONE);
		loadingRouteLayout.setVisibility(View.GONE);
		BicingSession.getInstance().clearRoute();

		refreshMarkers();
	}

	/**
	 * Unlike onClickMapMode, this and onClickViaBicing set a fixed mode, so repeated taps do
	 * nothing.
	 */
	public void onClickMap(View view)
	{
		setRouteMode(false);
	}

	public void onClickViaBicing(View view)
	{
		setRouteMode(true);
	}

	/**
	 * Cycles the filter ALL to MANUAL to ELECTRIC to ALL and shows the matching icon and toast; an
	 * unknown value leaves the filter as it is and shows a toast with icon 0 and no text. With the
	 * map ready, the selection is cleared and markers are redrawn, and at step 2 of route mode the
	 * route is requested again with the new stopType.
	 */
	public final void toggleStationType()
	{
		int iconId=R.drawable.map_stationtype_manual;
		LocalizedStrings strings=LocalizedStrings.getInstance();
		String toastMessage=null;
		if (stationFilter==Constants.STATION_FILTER_ALL)
		{
			stationFilter=Constants.STATION_FILTER_MANUAL;
			toastMessage=strings.getString(getActivity(),"map_toast_stationmode_onlymanual");

			stationTypeButton.setImageResource(R.drawable.map_stationtype_manual);
			iconId=R.drawable.map_stationtype_manual;
		}
		else if (stationFilter==Constants.STATION_FILTER_MANUAL)
		{
			stationFilter=Constants.STATION_FILTER_ELECTRIC;
			toastMessage=strings.getString(getActivity(),"map_toast_stationmode_onlyelectric");

			stationTypeButton.setImageResource(R.drawable.map_stationtype_electric);
			iconId=R.drawable.map_stationtype_electric;
		}
		else if (stationFilter==Constants.STATION_FILTER_ELECTRIC)
		{
			stationFilter=Constants.STATION_FILTER_ALL;
			toastMessage=strings.getString(getActivity(),"map_toast_stationmode_all");

			stationTypeButton.setImageResource(R.drawable.map_stationtype_all);
			iconId=R.drawable.map_stationtype_all;
		}
		else
		{
			iconId=0;
		}
		if (googleMap!=null)
		{
			selectedStation=null;
			if (routeMode && routeStep==2)
			{
				refreshMarkers();
				requestRouteIfReady();
			}
			else
			{
				refreshMarkers();
			}
			// The analytics action follows the new filter; each branch overwrites the initial
			// value.
			String action="allBikes";
			if (stationFilter==Constants.STATION_FILTER_ALL)
			{
				action="allBikes";
			}
			else if (stationFilter==Constants.STATION_FILTER_ELECTRIC)
			{
				action="electricBikes";
			}
			else
			{
				action="manualBikes";
			}
			AnalyticsTracker.getInstance().trackEvent("map", action);
		}

		showToast(iconId, toastMessage);
	}

	public void onClickBikesSlots(View view)
	{
		setBikeMode(!bikeMode);
	}

	public final void hideSideMenuButton()
	{
		sideMenuButton.setVisibility(View.GONE);
	}

	// Force bike/parking modes
	public final void setBikeMode(boolean bikeModeRequested)
	{
		// Returns without a toast when the mode already matches. Markers are redrawn and the event
		// tracked only once the map is ready, because onCreateView can call this before
		// onMapReady.
		if (bikeModeRequested!=bikeMode)
		{
			bikeMode=bikeModeRequested;

			bikeModeButton.setImageResource(bikeMode ? R.drawable.list_icon_bike : R.drawable.list_icon_parking);
			LocalizedStrings strings=LocalizedStrings.getInstance();
			String toastMessage;
			int toastIcon;
			if (bikeMode)
			{
				toastIcon=R.drawable.list_icon_bike;
				toastMessage=strings.getString(getActivity(),"map_toast_bikemode_bikes");
			}
			else
			{
				toastIcon=R.drawable.list_icon_parking;
				toastMessage=strings.getString(getActivity(),"map_toast_bikemode_slots");
			}
			showToast(toastIcon,toastMessage);

			if (googleMap!=null)
			{
				refreshMarkers();
				String action=bikeMode ? "bikes" : "slots";
				AnalyticsTracker.getInstance().trackEvent("map", action);
			}
		}
	}

	/**
	 * Replacing the options drops the search position, so the redraw leaves the search marker out.
	 */
	public void onClickClearText(View view)
	{
		searchMarkerOptions=new MarkerOptions();
		searchEditText.setText("");
		refreshMarkers();
	}

	/**
	 * Redraws the markers so station icons show the freshly loaded counts.
	 */
	@Override
	public final void onLoadingChanged(boolean isLoading)
	{
		// The button and spinner are restored once the load has ended, whether or not it failed.
		updateStationsButton.setImageResource(R.drawable.list_icon_update_in_map);
		updateStationsProgress.setVisibility(View.GONE);
		refreshMarkers();
	}

	/**
	 * Registers the activity with the session, retries loading the map and starts location
	 * updates. The pending flag allows one permission request from this resume and is then
	 * cleared, so later resumes do not ask again unless the flag is set anew.
	 */
	@Override
	public final void onResume()
	{
		super.onResume();
		BicingSession.getInstance().setActivity(getActivity());
		initMap();
		boolean mayRequestPermission=LocationHelper.getInstance().requestPermissionPending;
		startLocationUpdates(mayRequestPermission);
		LocationHelper.getInstance().requestPermissionPending=false;
		refreshLocation();
	}

	/**
	 * Cancels the toast and stops this fragment's location updates; a SecurityException from
	 * removeUpdates is ignored.
	 */
	@Override
	public final void onPause()
	{
		super.onPause();
		hideToast();
		if (locationManager!=null)
		{
			try
			{
				locationManager.removeUpdates(this);
			}
			catch (SecurityException e)
			{
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		Log.d(TAG,"Location onStatusChanged to "+status+" for provider:"+provider);
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		Log.w(TAG,"Location Provider disabled");
	}

	/**
	 * Only refreshes the map's location controls; the location itself is read from LocationHelper
	 * there.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		refreshLocation();

	}

	/**
	 * Request code matched in onRequestPermissionsResult to recognise this fragment's location
	 * request.
	 */
	private int locationPermissionRequestCode=100;

	/**
	 * Requests coarse and fine location when permission is missing and a request is allowed.
	 * Otherwise it gets the LocationManager and subscribes to the first enabled provider, in the
	 * order GPS, network, passive. With none enabled, no manager, or a SecurityException, such as
	 * when permission is still missing, the user is told location is unavailable.
	 */
	private void startLocationUpdates(boolean mayRequestPermission)
	{
		Context context=getActivity();
		if (!LocationHelper.hasLocationPermission(context) && mayRequestPermission)
		{
			android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),new String[]{
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION
			},locationPermissionRequestCode);
		}
		else
		{

			locationManager=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager!=null)
			{

				try
				{
					boolean gpsEnabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					boolean networkEnabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					boolean passiveEnabled=locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

					// 5000 ms and 10.0 m are the minimum time and distance between updates given
					// to requestLocationUpdates.
					long locationUpdatesMillis=5000L;
					if (gpsEnabled)
					{
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
								locationUpdatesMillis, 10.0f, this);
					}
					else if (networkEnabled)
					{
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
								locationUpdatesMillis, 10.0f, this);
					}
					else if (passiveEnabled)
					{
						locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
								locationUpdatesMillis, 10.0f, this);
					}
					else
					{
						Log.w(TAG,"Can't get location. GPS, network and passive are disabled");

						LocationHelper.notifyLocationUnavailable(context);
					}
				}
				catch (SecurityException e)
				{
					LocationHelper.notifyLocationUnavailable(context);
				}
			}
			else
			{
				Log.w(TAG,"Unable to create locationManager");
				LocationHelper.notifyLocationUnavailable(context);
			}
		}
	}


	/**
	 * Handles only this fragment's request code. An empty grantResults, as when the request is
	 * cancelled, counts as denied; when granted, updates start and the map's location controls are
	 * refreshed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == locationPermissionRequestCode) {
			// location can be used as soon as any of the requested permissions was granted
			boolean permissionGranted=false;
			for (int grantResultCode: grantResults) {
				permissionGranted = permissionGranted ||
						grantResultCode == PackageManager.PERMISSION_GRANTED;
			}
			Log.d(TAG,"localization permission granted: "+(permissionGranted ? "yes" : "no"));
			if (permissionGranted) {
				// Passing false stops startLocationUpdates from requesting permission again;
				// LocationHelper's own updates are started next.
				startLocationUpdates(false);
				LocationHelper.getInstance().startLocationUpdates(getActivity());
				refreshLocation();
			}
		}
	}

}
