package es.raldalin.bicing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import es.raldalin.bicing.utils.LocationHelper;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import android.location.Address;
import android.location.Geocoder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.BicingSession;
import standin.StandInServer;

/** The program's core jobs, each from its start screen. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {
    /**
     * Points the JVM's HTTP proxy properties at the local server, initialises the shared
     * LocalizedStrings, and calls logout on the shared SessionManager so every test starts from
     * the same session state.
     */
    @Before public void start() throws Exception {
        StandInServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.PORT));
        es.raldalin.bicing.utils.LocalizedStrings.getInstance().init(RuntimeEnvironment.getApplication());
        es.raldalin.bicing.model.SessionManager.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    @After public void stop() {
        StandInServer.stop();
        System.clearProperty("http.proxyHost");
    }

    /**
     * Checks the condition before each sleep, so a condition that is already true returns at once.
     * Otherwise it polls up to 200 times, 25 ms apart (about 5 seconds), idling the main looper
     * each pass so callbacks posted by background work can run. On timeout it returns silently,
     * and the caller's next assertion reports the failure.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Splash, one second, then the drawer with stations loaded. */
    static DrawerActivity drawer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the looper clock by one second fires the splash's delayed launch of the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        // The drawer is built only after BicingSession holds all 8 stations, so the marker and
        // list counts asserted later are stable.
        waitFor(() -> BicingSession.getInstance().getStations().size() == 8);
        return Robolectric.buildActivity(DrawerActivity.class, next).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each tap sees only
     * what its own click started, or null.
     */
    static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** ui.BicingActivity (reached from the news screen): map, station list, favorites, info, rate. */
    static void mainMenuOpensItsScreens(Intent intent) {
        assertEquals(BicingActivity.class.getName(), intent.getComponent().getClassName());
        BicingActivity main = Robolectric.buildActivity(BicingActivity.class, intent).setup().get();
        assertEquals(MapActivity.class.getName(), tap(main, R.id.mapButton).getComponent().getClassName());
        Intent list = tap(main, R.id.stationListButton), favorites = tap(main, R.id.favoritesButton);
        assertEquals(es.raldalin.bicing.mobile.StationListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(es.raldalin.bicing.mobile.StationListActivity.class.getName(), favorites.getComponent().getClassName());
        // The station list and the favorites both open StationListActivity and differ only by the
        // onlyFavorites extra, which defaults to false when absent.
        assertTrue(!list.getBooleanExtra("onlyFavorites", false) && favorites.getBooleanExtra("onlyFavorites", false));
        assertEquals(es.raldalin.bicing.mobile.InfoBicingActivity.class.getName(), tap(main, R.id.infobicingButton).getComponent().getClassName());
        main.findViewById(R.id.rateButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the rate dialog must start a view intent whose data is exactly the
        // ratings_service_url resource.
        assertEquals(main.getString(R.string.ratings_service_url), shadowOf(main).getNextStartedActivity().getDataString());
    }

    static TextView text(Activity a, int id) { return a.findViewById(id); }

    /**
     * The app's toasts here use a custom view, so the text is read from its textView child rather
     * than through getTextOfLatestToast.
     */
    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView)).getText().toString();
    }

    static Marker markerAt(GoogleMap map, double lat, double lng) {
        // LatLng equality is exact, so the coordinates must match the served station values to the
        // last digit; otherwise null is returned.
        for (Marker m : map.getMarkers()) if (m.getPosition().equals(new LatLng(lat, lng))) return m;
        return null;
    }

    /** No address is found (the platform's lookup needs a service that does not run here). */
    @Implements(Geocoder.class)
    public static class NoAddress {
        /**
         * An empty result makes every address search fail, which the search step below expects.
         */
        @Implementation protected List<Address> getFromLocationName(String name, int max) { return new ArrayList<>(); }
    }

    /** Map section: markers, filters, detail bar, route by taps (list, error, new), search, permission. */
    @Test @Config(shadows = NoAddress.class)
    public void mapMarkersDetailRouteSearchAndPermission() throws Exception {
        // Clears LocationHelper's static instance field so this test gets a new helper instead of
        // one left by an earlier test.
        java.lang.reflect.Field helper = LocationHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        DrawerActivity d = drawer();
        // The drawer asks for the location permission with request code 100; the same code is used
        // below to answer that request.
        assertEquals(100, shadowOf(d).getLastRequestedPermission().requestCode);
        BicingMapFragment f = (BicingMapFragment) d.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        GoogleMap map = f.googleMap;
        assertEquals(8, map.getMarkers().size());
        d.findViewById(R.id.bikesSlotsButton).performClick();
        assertEquals("Mostrant llocs lliures", toastText());
        d.findViewById(R.id.bikeTypeButton).performClick();
        // The bike type filter leaves 5 of the 8 stations on the map.
        assertEquals(5, map.getMarkers().size());
        map.performMarkerClick(markerAt(map, 41.3795, 2.1897));
        assertEquals("Barceloneta", text(d, R.id.detailTitle).getText().toString());
        // Station 7 (Barceloneta) is closed, so its detail bar shows the closed label.
        assertEquals(View.VISIBLE, d.findViewById(R.id.closedStationTextView).getVisibility());
        assertEquals("Estació tancada", text(d, R.id.closedStationTextView).getText().toString());
        d.findViewById(R.id.detailButton).performClick();
        Intent station = shadowOf(d).getNextStartedActivity();
        assertEquals(StationActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("7", station.getStringExtra("id"));
        StationActivity detail = Robolectric.buildActivity(StationActivity.class, station).setup().get();
        ((View) detail.findViewById(R.id.details_row6_text).getParent()).performClick();
        MapActivity onMap = Robolectric.buildActivity(MapActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("Barceloneta", text(onMap, R.id.detailTitle).getText().toString());
        onMap.findViewById(R.id.bikeTypeButton).performClick();
        assertEquals("Només estacions mecàniques", toastText());

        d.findViewById(R.id.mapRouteButton).performClick();
        // In route mode the first map tap sets the origin and the second the destination; the
        // route is fetched in the background, so the test waits for the list button.
        map.performMapClick(new LatLng(41.3872, 2.1695));
        map.performMapClick(new LatLng(41.4045, 2.1760));
        waitFor(() -> d.findViewById(R.id.routeListButton).getVisibility() == View.VISIBLE);
        assertEquals(3, map.getPolylines().size());
        d.findViewById(R.id.routeListButton).performClick();
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        assertEquals("1 minut", text(list, R.id.sectionBeginTimeText).getText().toString());
        assertEquals("Carrer de la Marina, 253", ((TextView) ((ViewGroup) list.findViewById(R.id.bicingStreetsLayout)).getChildAt(1)).getText().toString());
        d.findViewById(R.id.newRouteLayout).performClick();
        // Starting a new route removes all 3 route polylines.
        assertEquals(0, map.getPolylines().size());
        // This origin is far from every station, so the app shows an error dialog instead of a
        // route.
        map.performMapClick(new LatLng(41.50, 2.30));
        map.performMapClick(new LatLng(41.4045, 2.1760));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("No hi ha cap estació amb bicicletes a prop de l'origen.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        EditText search = d.findViewById(R.id.searhEditText);
        search.setText("nowhere");
        // Because of the NoAddress shadow, this search fails and only a toast results.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No s'ha trobat cap adreça.", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permission is granted, the result callback turns on the map's my-location layer
        // and registers the fragment itself for location updates.
        d.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());
        assertTrue(shadowOf(d.getSystemService(LocationManager.class)).getLocationUpdateListeners().contains(f));
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.3872);
        here.setLongitude(2.1695);
        shadowOf(d.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing earlier toasts means the null check below sees only what the button click
        // produced: with a fix present, no toast is shown.
        ShadowToast.reset();
        assertTrue(map.performMyLocationButtonClick());
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void splashBackCancelsTheLaunch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // Two seconds is past the splash delay, so a launch would have been recorded if the back
        // press had not cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void drawerSectionsTipsAndBack() throws Exception {
        DrawerActivity d = drawer();
        // The drawer opens with the tips fragment showing the routes tip first; closing it removes
        // the fragment tagged tipsFragment once the looper runs.
        assertEquals("Rutes", text(d, R.id.tipTitle).getText().toString());
        d.findViewById(R.id.tipCloseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, d.getSupportFragmentManager().findFragmentByTag("tipsFragment"));
        ListView menu = d.findViewById(R.id.sidemenuListView);
        assertEquals(5, menu.getAdapter().getCount());
        // Row 3 of the 5-row side menu is the information section, whose buttons start dial and
        // screen intents.
        menu.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Informació", text(d, R.id.listTopBar).getText().toString());
        assertEquals("tel:" + d.getString(R.string.info_phone), tap(d, R.id.infoNumber).getDataString());
        assertEquals("tel:" + d.getString(R.string.support_phone), tap(d, R.id.supportNumber).getDataString());
        assertEquals(es.raldalin.bicing.mobile.LinksActivity.class.getName(), tap(d, R.id.linksButton).getComponent().getClassName());
        assertEquals(InfoViaBicingActivity.class.getName(), tap(d, R.id.viaBicingButton).getComponent().getClassName());
        assertEquals(InfoViuBicingActivity.class.getName(), tap(d, R.id.viuBicingButton).getComponent().getClassName());
        Intent news = tap(d, R.id.newsButton);
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // The news screen's back-to-menu button opens ui.BicingActivity, whose own buttons are
        // checked by the helper.
        mainMenuOpensItsScreens(tap(Robolectric.buildActivity(NewsActivity.class, news).setup().get(), R.id.backToMenuButton));
        // The first back press returns from the information section to the map section (its search
        // field is back); the second finishes the drawer.
        d.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(d.findViewById(R.id.searhEditText));
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    /**
     * Passes the row as both position and id with a null view, then idles so the section change
     * runs before the caller reads views.
     */
    static void menu(DrawerActivity d, int row) {
        ((ListView) d.findViewById(R.id.sidemenuListView)).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh row through the adapter with no recycled view, so the text reflects the
     * adapter's current data and mode.
     */
    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Station list: location, bikes/slots, update, type; station: last update, favorite, nearby, back; favorites. */
    @Test
    public void stationListStationAndFavorites() throws Exception {
        DrawerActivity d = drawer();
        // Row 2 of the side menu is the station list, showing all 8 stations.
        menu(d, 2);
        ListView list = d.findViewById(R.id.list);
        assertEquals(8, list.getAdapter().getCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        d.findViewById(R.id.gps).performClick();
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.38706);
        // These coordinates put the first row at "0 m", so after the location fix the station at
        // this point is listed first.
        here.setLongitude(2.16998);
        shadowOf(d.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, d.findViewById(R.id.gps).getVisibility());
        assertEquals("0 m", row(list, 0, R.id.stationDistance));
        assertEquals("12 bicis", row(list, 0, R.id.stationItems));
        d.findViewById(R.id.bikesSlotsButton).performClick();
        assertEquals("8 llocs", row(list, 0, R.id.stationItems));
        // Changes the served slot count of the first station to 2; only the update click makes the
        // app fetch it again.
        StandInServer.start().data().getJSONArray("stations").getJSONObject(0).put("slots", 2);
        d.findViewById(R.id.update).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.updateStationsWaitProgressBar).getVisibility());
        // The update button is swapped for a progress bar while fetching, and comes back once the
        // new data is bound, so its return marks completion.
        waitFor(() -> d.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        assertEquals("2 llocs", row(list, 0, R.id.stationItems));
        d.findViewById(R.id.bikeTypeButton).performClick();
        assertEquals(5, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        Intent open = shadowOf(d).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("id"));
        StationActivity station = Robolectric.buildActivity(StationActivity.class, open).setup().get();
        assertTrue(text(station, R.id.lastUpdate).getText().toString().startsWith("Darrera actualització: Avui "));
        station.findViewById(R.id.checkBoxFavorite).performClick();
        // Ticking the favorite checkbox stores the station id "1" under favorites in the
        // FavoritesFile preferences.
        assertEquals("1", d.getSharedPreferences("FavoritesFile", Context.MODE_PRIVATE).getString("favorites", ""));
        ((ViewGroup) station.findViewById(R.id.layoutNearbyStations)).getChildAt(0).performClick();
        Intent nearby = shadowOf(station).getNextStartedActivity();
        // The first nearby row opens the station listed first in station 1's getNearbyIds.
        assertEquals(BicingSession.getInstance().getStationMap().get("1").getNearbyIds()[0], nearby.getStringExtra("id"));
        StationActivity other = Robolectric.buildActivity(StationActivity.class, nearby).setup().get();
        assertEquals(BicingSession.getInstance().getStationMap().get(nearby.getStringExtra("id")).getName(), text(other, R.id.listTitle).getText().toString());
        ((ViewGroup) text(station, R.id.listTitle).getParent()).getChildAt(0).performClick();
        Intent back = shadowOf(station).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), back.getComponent().getClassName());
        // The back control returns to the drawer with FLAG_ACTIVITY_CLEAR_TOP set, checked by
        // masking that bit.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        menu(d, 0);
        list = d.findViewById(R.id.list);
        assertEquals("Estacions preferides", text(d, R.id.listTopBar).getText().toString());
        // Row 0 of the menu is favorites, which holds only station 1 from above.
        assertEquals(1, list.getAdapter().getCount());
        Intent bad = new Intent().putExtra("id", "nope");
        // An id that matches no station makes the favorite click show an invalid-station toast and
        // leaves the stored favorites unchanged.
        Robolectric.buildActivity(StationActivity.class, bad).setup().get().findViewById(R.id.checkBoxFavorite).performClick();
        assertEquals("Estació no vàlida", ShadowToast.getTextOfLatestToast());
        assertEquals("1", d.getSharedPreferences("FavoritesFile", Context.MODE_PRIVATE).getString("favorites", ""));
    }

    /** The version file asks for the notice (newer version) or the update (below the minimum: store page). */
    @Test
    public void versionFileAsksForNoticeOrUpdate() throws Exception {
        org.json.JSONObject file = StandInServer.start().data().getJSONObject("appVersionFile");
        // Setting a version code to Integer.MAX_VALUE puts the installed app below it. The JSON is
        // changed in place, so on the second pass both codes are at the maximum, and the update
        // message is expected there.
        for (String key : new String[] {"latestVersionCode", "minimumVersionCode"}) {
            file.put(key, Integer.MAX_VALUE);
            final String message = RuntimeEnvironment.getApplication().getString(
                    key.startsWith("latest") ? R.string.version_notice_message : R.string.version_update_message);
            DrawerActivity d = Robolectric.buildActivity(DrawerActivity.class).setup().get();
            // The test waits for a dialog with the expected message, because the dialog from the
            // first pass may still be the latest.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && message.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(message, shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(d).getNextStartedActivity();
            // Confirming the notice starts nothing, while confirming the update opens the app's
            // store page.
            assertEquals(key.startsWith("latest") ? null : "market://details?id=es.raldalin.bicing", store == null ? null : store.getDataString());
        }
    }

    /** A Spanish device starts in Spanish (any other starts in Catalan, as the other tests show). */
    @Test @Config(qualifiers = "es")
    public void firstLanguageFollowsTheDevice() throws Exception {
        // With the "es" qualifier, the first tip title is in Spanish.
        assertEquals("Rutas", text(drawer(), R.id.tipTitle).getText().toString());
    }

    @Test
    public void settingsSwitchLanguageAndMainMenuFollows() throws Exception {
        DrawerActivity d = drawer();
        ((ListView) d.findViewById(R.id.sidemenuListView)).performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 4 is settings; tapping the language cell switches from Catalan to Spanish, and the
        // top bar and side menu row follow at once.
        d.findViewById(R.id.settingsLanguageCell).performClick();
        assertEquals("Castellano", text(d, R.id.settingsLanguageValue).getText().toString());
        assertEquals("Ajustes", text(d, R.id.listTopBar).getText().toString());
        ListView menu = d.findViewById(R.id.sidemenuListView);
        assertEquals("Ajustes", row(menu, 4, R.id.sidemenuRowText));
        ConditionsActivity conditions = Robolectric.buildActivity(ConditionsActivity.class, tap(d, R.id.settingsConditionsCell)).setup().get();
        // The conditions screen loads the asset for the current language.
        assertEquals("file:///android_asset/conditions_es.html", shadowOf((android.webkit.WebView) conditions.findViewById(R.id.webview)).getLastLoadedUrl());
        menu(d, 3);
        Activity links = Robolectric.buildActivity(es.raldalin.bicing.mobile.LinksActivity.class, tap(d, R.id.linksButton)).setup().get();
        assertEquals("Enlaces", text(links, R.id.listTopBar).getText().toString());
        // The choice is shared across screens: switching in mobile.BicingActivity returns the
        // settings section to Catalan, and switching in settings again changes ui.BicingActivity's
        // labels until its own language button switches them back.
        Robolectric.buildActivity(es.raldalin.bicing.mobile.BicingActivity.class).setup().get().findViewById(R.id.languageButton).performClick();
        menu(d, 4);
        assertEquals("Configuració", text(d, R.id.listTopBar).getText().toString());
        d.findViewById(R.id.settingsLanguageCell).performClick();
        BicingActivity main = Robolectric.buildActivity(BicingActivity.class).setup().get();
        assertEquals("Lista de estaciones", text(main, R.id.stationListButton).getText().toString());
        main.findViewById(R.id.languageButton).performClick();
        assertEquals("Llista d'estacions", text(main, R.id.stationListButton).getText().toString());
    }
}
