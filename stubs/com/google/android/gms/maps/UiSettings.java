// Stand-in for Google Play services' UiSettings (the real map can't run here): it draws no controls, so the settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {}

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
