/*
 * Robolectric tests of the tablet home screen in the xlarge-land configuration. The activity keeps
 * a master pane on the left (fragmentMainMenuLeft) that swaps between the menu, station list,
 * settings and help, and puts the "Map" fragment in fragmentMainMenuRight. The helpers find
 * fragments by tag after idling the main looper, so pending fragment transactions have been
 * committed first, and tap or back also idle it so their effects can be seen at once. Several
 * tests hold the monitor of the server's data object so a request stays pending while they check
 * spinners, then release it and wait for the spinner to hide. Station data, favorites, route state
 * and language are checked through the views and the BicingManager and FavoritesManager
 * singletons.
 */
package es.raldalin.bicing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import es.raldalin.bicing.mobile.StationActivity;
import es.raldalin.bicing.tablet.BicingActivity;
import standin.StandInServer;

/**
 * The qualifiers load the large landscape resources that give the two-pane layout, and the Geo
 * shadow makes every Geocoder lookup return Geo.answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land", shadows = OlderTestBase.Geo.class)
public class TabletTest extends OlderTestBase {

    /**
     * The home screen starts an update on launch, so the progress bar hiding means the first
     * station load has completed.
     */
    private static BicingActivity home() throws Exception {
        BicingActivity home = start(BicingActivity.class, null);
        waitFor(() -> !visible(home, R.id.progressBarUpdate));
        return home;
    }

    private static Fragment pane(BicingActivity home, String tag) {
        // Fragment transactions are committed asynchronously, so without idling a fragment that
        // was just added would not be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static MapFragment map(BicingActivity home) {
        return (MapFragment) pane(home, "Map");
    }

    private static boolean visible(BicingActivity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void tap(BicingActivity home, int id) {
        click(home, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(BicingActivity home) {
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashOpensHomeWithMenuBesideMapAndCountsLaunch() throws Exception {
        SplashActivity splash = start(SplashActivity.class, null);
        // Advancing the clock by one second lets the splash screen's delayed launch fire, and the
        // intent it started is used to build the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BicingActivity home = Robolectric.buildActivity(BicingActivity.class, next(splash)).setup().get();
        // The map fragment's view sits in fragmentMainMenuRight even though the id says menu, so
        // the menu and the map share the screen side by side.
        assertEquals(home.findViewById(R.id.fragmentMainMenuLeft), pane(home, "MainMenu").getView().getParent());
        assertEquals(home.findViewById(R.id.fragmentMainMenuRight), pane(home, "Map").getView().getParent());
        assertEquals("Menú", text(home, R.id.masterTitle));
        // Opening the home screen logs a "page /home" entry under the "Bicing" tag and counts one
        // launch in the "rate_me_maybe" preferences.
        assertTrue(ShadowLog.getLogsForTag("Bicing").stream().anyMatch(l -> l.msg.endsWith("page /home")));
        assertEquals(1, app.getSharedPreferences("rate_me_maybe", Context.MODE_PRIVATE).getInt("launches", 0));
    }

    @Test
    public void menuOpensListSettingsAndHelpInLeftPane() throws Exception {
        BicingActivity home = home();
        tap(home, R.id.stationListButton);
        assertEquals(home.findViewById(R.id.fragmentMainMenuLeft), pane(home, "StationList").getView().getParent());
        assertEquals("Estacions", text(home, R.id.masterTitle));
        // Back pops the left pane back to the menu, so the title returns to "Menú" before the next
        // button is tried.
        back(home);
        assertEquals("Menú", text(home, R.id.masterTitle));
        tap(home, R.id.settingsButton);
        assertEquals("Configuració", text(home, R.id.masterTitle));
        back(home);
        tap(home, R.id.helpButton);
        assertEquals("Ajuda", text(home, R.id.masterTitle));
        assertTrue(text(home, R.id.helpLabel).startsWith("Consulta les bicicletes"));
    }

    @Test
    public void stationListFavoritesMapPopupAndDetail() throws Exception {
        BicingActivity home = home();
        tap(home, R.id.stationListButton);
        ListView list = home.findViewById(R.id.list);
        assertEquals(8, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pl. Catalunya", ((TextView) row.findViewById(R.id.stationName)).getText().toString());
        // Tablet rows show free slots in their own column, so station 1 reads "8 llocs" without
        // switching modes.
        assertEquals("8 llocs", ((TextView) row.findViewById(R.id.slotsValue)).getText().toString());
        // The row's checkbox writes through FavoritesManager, and a freshly built row for the same
        // position comes back checked.
        row.findViewById(R.id.favoriteCheckBox).performClick();
        assertTrue(FavoritesManager.isFavorite(app, "1"));
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.favoriteCheckBox)).isChecked());

        // A list tap on position 1 opens that station's info window on the map rather than a new
        // screen.
        list.performItemClick(null, 1, 1);
        View popup = map(home).map.getShownInfoWindow();
        assertEquals("Pg. de Gràcia - Aragó", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("3", ((TextView) popup.findViewById(R.id.bikesValue)).getText().toString());

        // The earlier row view is still bound to position 0, so its detail button opens
        // StationActivity for id "1".
        row.findViewById(R.id.detailButton).performClick();
        Intent detail = next(home);
        assertEquals(StationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
    }

    @Test
    public void spinnersWaitForDataAndLocationAndSurviveRotation() throws Exception {
        ActivityController<BicingActivity> controller;
        synchronized (StandInServer.start().data()) { // the server answers once the spinner shows
            // While the lock is held the first update is still pending: the spinner shows and the
            // update button has no icon.
            controller = Robolectric.buildActivity(BicingActivity.class).setup();
            assertTrue(visible(controller.get(), R.id.progressBarUpdate));
            assertNull(((ImageButton) controller.get().findViewById(R.id.buttonUpdate)).getDrawable());
        }
        BicingActivity home = controller.get();
        waitFor(() -> !visible(home, R.id.progressBarUpdate));
        BicingActivity turned;
        synchronized (StandInServer.start().data()) { // the server answers after the rotation
            // Starts both an update and a GPS request, then recreates the activity as a rotation
            // does; the new instance must show both spinners for work that began before it
            // existed.
            tap(home, R.id.buttonUpdate);
            tap(home, R.id.buttonGps);
            turned = controller.recreate().get();
            assertTrue(visible(turned, R.id.progressBarUpdate) && visible(turned, R.id.progressBarGps));
        }
        // Once the lock is released, the update can finish and this fix completes the GPS request,
        // so both spinners hide and the GPS icon comes back.
        locate(41.3950, 2.1600);
        waitFor(() -> !visible(turned, R.id.progressBarUpdate) && !visible(turned, R.id.progressBarGps));
        assertNotNull(((ImageButton) turned.findViewById(R.id.buttonGps)).getDrawable());
        // A second GPS tap centres the map camera on the last fix, checked here against latitude
        // 41.3950 within 1e-6.
        tap(turned, R.id.buttonGps);
        assertEquals(41.3950, map(turned).map.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void failedUpdateShowsErrorInListAndEndsSpinner() throws Exception {
        BicingActivity home = home();
        tap(home, R.id.stationListButton);
        // With "stations" removed the update fails; the spinner must stop and the list must keep
        // its earlier 8 rows instead of being emptied.
        StandInServer.start().data().remove("stations");
        tap(home, R.id.buttonUpdate);
        assertEquals("No s'han pogut carregar les estacions. Torna-ho a provar més tard.", dialog());
        assertTrue(!visible(home, R.id.progressBarUpdate));
        assertEquals(8, ((ListView) home.findViewById(R.id.list)).getCount());
    }

    @Test
    public void languageRelabelsEveryPresentFragment() throws Exception {
        BicingActivity home = home();
        tap(home, R.id.settingsButton);
        // The language button shows the language it will switch to, so after the tap it reads
        // "Català" and the screens are in Spanish.
        assertEquals("Castellano", text(home, R.id.languageButton));
        tap(home, R.id.languageButton);
        assertEquals("Configuración", text(home, R.id.masterTitle));
        assertEquals("Català", text(home, R.id.languageButton));
        // The search hint of the map pane changes too, and back shows the menu already relabeled,
        // so every fragment in the activity is updated, not just the one in front.
        assertEquals("Busca una dirección", ((EditText) home.findViewById(R.id.searhEditText)).getHint().toString());
        back(home);
        assertEquals("Lista de estaciones", text(home, R.id.stationListButton));
    }

    @Test
    public void mapHandlersNewsAndRate() throws Exception {
        BicingActivity home = home();
        MapFragment mapFragment = map(home);
        // The bikes and slots buttons act as a pair; the one tapped last is the one marked
        // selected.
        tap(home, R.id.slotsButton);
        assertTrue(home.findViewById(R.id.slotsButton).isSelected());
        tap(home, R.id.bikesButton);
        assertTrue(home.findViewById(R.id.bikesButton).isSelected());

        // Route mode shows the guide, and its button opens the new-route panel; a map click then
        // sets a route point, and the list button appears once the route has been computed in the
        // background.
        tap(home, R.id.routeModeButton);
        assertTrue(visible(home, R.id.routeGuideLayout));
        tap(home, R.id.routeGuideButton);
        assertTrue(visible(home, R.id.newRouteLayout));
        mapFragment.map.performMapClick(new LatLng(41.3920, 2.1640));
        waitFor(() -> visible(home, R.id.routeListButton));
        tap(home, R.id.routeListButton);
        assertEquals(RouteListActivity.class.getName(), opened(home));
        assertNotNull(BicingManager.getInstance().getRoute());
        // Tapping the new-route panel closes it and hides the list button; map mode then hides the
        // guide layout.
        tap(home, R.id.newRouteLayout);
        assertTrue(!visible(home, R.id.newRouteLayout) && !visible(home, R.id.routeListButton));
        tap(home, R.id.mapModeButton);
        assertTrue(!visible(home, R.id.routeGuideLayout));

        ((EditText) home.findViewById(R.id.searhEditText)).setText("Diagonal");
        tap(home, R.id.clearTextButton);
        assertEquals("", text(home, R.id.searhEditText));
        // The lock keeps the refresh pending so that the wait indicator can be seen before it
        // hides again.
        synchronized (StandInServer.start().data()) {
            tap(home, R.id.updateStationsButton);
            assertTrue(visible(home, R.id.updateStationsWaitProgressBar));
        }
        waitFor(() -> !visible(home, R.id.updateStationsWaitProgressBar));

        tap(home, R.id.newsButton);
        // The news button opens a view intent for this URL, and the rate button shows an alert
        // dialog.
        assertEquals("http://www.bicing.cat", next(home).getDataString());
        tap(home, R.id.rateButton);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
