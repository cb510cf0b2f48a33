package es.raldalin.bicing.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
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

import es.raldalin.bicing.model.Route;
import standin.StandInServer;

/** The program's station load and route planning against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BicingSessionTest {
    public static class Host extends Activity implements StationDataListener, LoadingListener {
        Route route;
        int routes, loads;
        public void onStationDataUpdated(Route r) { route = r; routes++; }
        public void onLoadingChanged(boolean loading) { loads++; }
    }

    @Before public void start() throws Exception { StandInServer.start(); }
    @After public void stop() { StandInServer.stop(); }

    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Marker marker(double lat, double lng) {
        return new Marker(null, "m", new MarkerOptions().position(new LatLng(lat, lng)));
    }

    @Test
    public void stationsLoadWithFavoritesAndTellTheScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("FavoritesFile", Context.MODE_PRIVATE).edit().putString("favorites", "3,5").commit();
        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        BicingSession session = BicingSession.getInstance();
        session.setActivity(host);
        session.init(app);
        waitFor(() -> host.loads > 0);
        assertEquals(8, session.getStations().size());
        assertTrue(session.getStationMap().get("3").isFavorite());
        assertFalse(session.getStationMap().get("1").isFavorite());
        assertFalse(session.getStationMap().get("7").isOpen());
    }

    @Test
    public void routesFollowTheStopTypeAndAnswerErrorCodes() throws Exception {
        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        BicingSession session = BicingSession.getInstance();
        // Pl. Catalunya to Arc de Triomf, all stations: manual origin 1, destination 5
        session.requestRoute(host, marker(41.3875, 2.1695), marker(41.3910, 2.1806), null, null, 3);
        waitFor(() -> host.routes == 1);
        assertEquals("1", host.route.getOriginStationId());
        assertEquals("5", host.route.getDestinationStationId());
        assertTrue(host.route.getBicingLeg().getMinutes() > 0);
        // electric only: the origin becomes Pl. Universitat (4), the ride is drawn as electric (type 4)
        session.requestRoute(host, marker(41.3875, 2.1695), marker(41.3910, 2.1806), null, null, 2);
        waitFor(() -> host.routes == 2);
        assertEquals("4", host.route.getOriginStationId());
        assertEquals(4, host.route.getBicingLeg().getSteps().get(0).getType());
        // an asked station is kept when it fits
        session.requestRoute(host, marker(41.3875, 2.1695), marker(41.3910, 2.1806), "4", null, 3);
        waitFor(() -> host.routes == 3);
        assertEquals("4", host.route.getOriginStationId());
        // far from any station with bikes: error 1; ends at the same station: error 3
        session.requestRoute(host, marker(41.50, 2.30), marker(41.3910, 2.1806), null, null, 3);
        waitFor(() -> host.routes == 4);
        assertEquals(1, host.route.getErrorCode());
        session.requestRoute(host, marker(41.3875, 2.1695), marker(41.3876, 2.1696), null, null, 3);
        waitFor(() -> host.routes == 5);
        assertEquals(3, host.route.getErrorCode());
        // server unreachable: null route
        StandInServer.stop();
        session.requestRoute(host, marker(41.3875, 2.1695), marker(41.3910, 2.1806), null, null, 3);
        waitFor(() -> host.routes == 6);
        assertEquals(null, host.route);
    }
}
