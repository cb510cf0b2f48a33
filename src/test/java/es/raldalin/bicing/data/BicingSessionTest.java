/*
 * Loads stations by starting the splash screen and checks that favorites saved in the
 * "FavoritesFile" preferences are marked on the loaded stations. It then asks BicingSession for a
 * route while StandInServer is stopped and expects the connection error dialog. The local waitFor
 * stops quietly after about 5 s, so any failure shows up in the assertions that come after it.
 */
package es.raldalin.bicing.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import es.raldalin.bicing.ui.MapActivity;
import es.raldalin.bicing.ui.SplashActivity;
import standin.StandInServer;

/** The program's station load and a route request without the server, on the program's own screens. */
@RunWith(RobolectricTestRunner.class)
public class BicingSessionTest {
    @Before public void start() throws Exception { StandInServer.start(); }
    @After public void stop() { StandInServer.stop(); }

    /**
     * Up to 200 rounds of 25 ms, checking before each sleep and idling the main looper after it;
     * unlike the base helper it returns without failing on timeout.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a Marker at the given point to pass as a route endpoint; only the position is set.
     */
    static Marker marker(double lat, double lng) {
        return new Marker(null, "m", new MarkerOptions().position(new LatLng(lat, lng)));
    }

    @Test
    public void stationsLoadWithFavoritesAndARouteWithoutTheServerShowsTheError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Favorites are stored as one comma-separated id string, so "3,5" marks stations 3 and 5
        // before the splash screen loads anything.
        app.getSharedPreferences("FavoritesFile", Context.MODE_PRIVATE).edit().putString("favorites", "3,5").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // One second of virtual time lets the splash screen start the station load.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        BicingSession session = BicingSession.getInstance();
        // Waits both for station 3 to arrive and for its favorite flag to be applied, which may
        // happen after the station map is filled.
        waitFor(() -> session.getStationMap().containsKey("3") && session.getStationMap().get("3").isFavorite());
        assertTrue(session.getStationMap().get("3").isFavorite());
        assertFalse(session.getStationMap().get("1").isFavorite());
        // The map screen asks for a route as BicingMapFragment does; the server is gone.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The server is stopped after the map screen is built, so only the route request runs with
        // no server to answer it.
        StandInServer.stop();
        session.requestRoute(map, marker(41.3875, 2.1695), marker(41.3910, 2.1806), null, null, 3);
        // The error reaches the screen asynchronously as an AlertDialog, so the test waits for
        // that type of dialog before reading its message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("No s'ha pogut connectar amb el servidor. Torna-ho a provar més tard.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
