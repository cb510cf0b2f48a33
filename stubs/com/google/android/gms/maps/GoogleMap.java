// Stand-in for Google Play services' GoogleMap (the real map renderer can't run here): it keeps markers, polylines, camera and listeners in memory and draws nothing.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    private int markerCount;
    private boolean myLocationEnabled;
    private Location myLocation;
    private LocationSource locationSource;
    private final LocationSource.OnLocationChangedListener locationListener = location -> myLocation = location;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap() {}

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + markerCount++, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing and keeps only the points, unlike Play services, which returns a Polyline
     * and keeps its color, width and other options.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(new PolylineOptions().addAll(options.getPoints()));
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    /**
     * Jumps at once; Play services' map animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Enabling asks the LocationSource, if any, for locations; the map has no location of its own. */
    public void setMyLocationEnabled(boolean enabled) {
        // No permission check here; Play services' map throws SecurityException without location
        // permission.
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        myLocation = null;
        if (locationSource != null) {
            if (enabled) locationSource.activate(locationListener);
            else locationSource.deactivate();
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The last location the activated LocationSource gave, else null. */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) locationSource.deactivate();
        locationSource = source;
        myLocation = null;
        if (myLocationEnabled && source != null) source.activate(locationListener);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // Testing hooks: what is on the map, and what a user would do on it.

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** The info window of the marker showing one, from the InfoWindowAdapter (null without adapter or shown window). */
    public View getShownInfoWindow() {
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown()) return infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        }
        return null;
    }

    /** A tap on the map away from markers: closes the info window and tells the listener. */
    public void performMapClick(LatLng point) {
        for (Marker marker : markers) marker.hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** A tap on a marker: unless the listener consumes it, shows its info window and centers on it. */
    public void performMarkerClick(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    /** A drag of a draggable marker to a new position. */
    public void performMarkerDrag(Marker marker, LatLng to) {
        if (!marker.isDraggable()) return;
        if (markerDragListener != null) markerDragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        if (markerDragListener != null) markerDragListener.onMarkerDragEnd(marker);
    }

    /**
     * A tap on the my-location button, which is there only when my location and the button are enabled
     * (returns whether it was). Unless the listener consumes it, centers on the known location.
     */
    public boolean performMyLocationButtonClick() {
        if (!myLocationEnabled || !uiSettings.isMyLocationButtonEnabled()) return false;
        boolean consumed = myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick();
        if (!consumed && myLocation != null) {
            animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        }
        return true;
    }
}
