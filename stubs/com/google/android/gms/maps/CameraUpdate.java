// Stand-in for Google Play services' CameraUpdate (the real map can't run here): a move to a new position or target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;

    CameraUpdate(CameraPosition position, LatLng target) {
        this.position = position;
        this.target = target;
    }

    /** The camera after this update; a new target keeps the current zoom. */
    CameraPosition applyTo(CameraPosition current) {
        return position != null ? position : CameraPosition.fromLatLngZoom(target, current.zoom);
    }
}
