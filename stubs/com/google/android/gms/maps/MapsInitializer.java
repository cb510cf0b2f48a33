// Stand-in for Google Play services' MapsInitializer (the real map can't run here): there is nothing to initialize.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {}

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
