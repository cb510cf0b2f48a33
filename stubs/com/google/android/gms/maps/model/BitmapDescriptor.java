// Stand-in for Google Play services' BitmapDescriptor (the real map can't run here): it only remembers its resource id (0 for the default marker).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
