/*
 * Shared setup and helpers for the Robolectric screen tests. Before each test it starts
 * StandInServer, clears the static "instance" field of four singletons so each test builds them
 * anew, empties the Geocoder answers, and enables GPS with its permission granted. The helpers
 * start activities through their full lifecycle, feed simulated locations, poll conditions while
 * running the main looper, and read text, toasts, dialogs and started intents. A test usually
 * calls start, then waitFor or waitForStations, then reads results with text, next or dialog.
 */
package es.raldalin.bicing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

public abstract class OlderTestBase {

    /** The Geocoder answers every lookup with these. */
    @Implements(Geocoder.class)
    public static class Geo {
        static List<Address> answer = new ArrayList<>();
        /**
         * Reporting the Geocoder as present lets the app attempt lookups, which then return the
         * answer list.
         */
        @Implementation protected static boolean isPresent() { return true; }
        @Implementation protected List<Address> getFromLocation(double lat, double lng, int max) { return answer; }
        @Implementation protected List<Address> getFromLocationName(String name, int max) { return answer; }
    }

    protected Application app;

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Setting each static "instance" to null via reflection makes the next getInstance build a
        // new object, so state from one test cannot leak into the next.
        for (Class<?> c : new Class<?>[] {BicingManager.class, LocationTracker.class, LanguageManager.class, RateManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Geo.answer = new ArrayList<>();
        // Without the permission and an enabled GPS provider, the app's location requests would
        // never reach the fixes supplied by locate.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    protected static Address address(String line, double lat, double lng) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    protected void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time and then delivered to the app's registered
        // listeners through the shadow LocationManager.
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and makes the window visible, so views are laid out
        // and clickable when the activity is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 s; idling the main looper each round
        // runs callbacks posted by background work, and when time runs out the test fails with
        // "timed out".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static void waitForStations() throws InterruptedException {
        // Treats a non-empty station list in BicingManager as the sign that the first load has
        // finished.
        waitFor(() -> !BicingManager.getInstance().getStations().isEmpty());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static Intent next(Activity activity) {
        // Removes and returns the oldest intent that has not been read yet, so each call moves on
        // to the next one; it is null when none remains.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the latest custom toast. */
    protected static String toast() {
        // Works only for toasts built with a custom view that contains R.id.textView; for plain
        // text toasts the tests use ShadowToast.getTextOfLatestToast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView)).getText().toString();
    }

    /** Waits for an alert dialog and gives its message. */
    protected static String dialog() throws InterruptedException {
        // Alerts are posted once async work ends, so it polls before reading the message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static String opened(Activity activity) {
        return next(activity).getComponent().getClassName();
    }
}
