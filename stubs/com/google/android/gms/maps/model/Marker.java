// Stand-in for Google Play services' Marker (the real map can't run here): a marker kept in memory by its GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String id;
    private LatLng position;
    private String title;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        position = options.position;
        title = options.title;
        icon = options.icon;
        draggable = options.draggable;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** No info window text is drawn here, so the snippet is not kept. */
    public void setSnippet(String snippet) {
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** Shows this marker's info window, closing any other; a marker no longer on the map shows nothing. */
    public void showInfoWindow() {
        if (!map.getMarkers().contains(this)) return;
        for (Marker other : map.getMarkers()) other.infoWindowShown = false;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
