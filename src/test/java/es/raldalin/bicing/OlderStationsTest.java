/*
 * Robolectric tests for the phone station list and station detail screens, using station data
 * served by StandInServer. Each test starts screens with OlderTestBase.start, waits until
 * BicingManager holds stations, then drives clicks and checks list rows, toasts, dialogs and the
 * intents the screens start. Some tests edit the server's data() JSON in the middle of the test,
 * so the next update returns different values or fails. The singletons are reset in the base
 * class's @Before, so favorites and modes only carry over between screens within one test.
 */
package es.raldalin.bicing;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import es.raldalin.bicing.mobile.BicingActivity;
import es.raldalin.bicing.mobile.MapActivity;
import es.raldalin.bicing.mobile.StationActivity;
import es.raldalin.bicing.mobile.StationListActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OlderStationsTest extends OlderTestBase {

    /**
     * Asks the adapter for a fresh row view (null convertView) rather than reading what is on
     * screen, so the text always reflects the adapter's current data and mode.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Opens the detail screen for the station whose id is passed in the "id" extra; "99" is used
     * below as an id with no station behind it.
     */
    private static StationActivity station(String id) {
        return start(StationActivity.class, new Intent().putExtra("id", id));
    }

    @Test
    public void stationListModesFiltersUpdatesAndRows() throws Exception {
        StationListActivity screen = start(StationListActivity.class, new Intent());
        // Stations load asynchronously, so the row count would be 0 without this wait.
        waitForStations();
        ListView list = screen.findViewById(R.id.list);
        assertEquals(8, list.getCount());
        assertEquals("Pl. Catalunya", row(list, 0, R.id.stationName));
        assertEquals("12 bicis", row(list, 0, R.id.stationValue));
        // No location fix has arrived yet, so the distance column stays empty until the GPS step
        // below.
        assertEquals("", row(list, 0, R.id.stationDistance));

        // bikesSlotsButton switches the value column from bikes to free slots; toast() reads the
        // app's custom toast layout, not a plain toast text.
        click(screen, R.id.bikesSlotsButton);
        assertEquals("Mostrant llocs lliures", toast());
        assertEquals("8 llocs", row(list, 0, R.id.stationValue));
        // bikeTypeButton cycles through three filters: all → mechanical (5 rows) → electric (3
        // rows) → all (8 rows); 5 + 3 = 8, so each station counts as exactly one type.
        click(screen, R.id.bikeTypeButton);
        assertEquals("Només estacions mecàniques", toast());
        assertEquals(5, list.getCount());
        click(screen, R.id.bikeTypeButton);
        assertEquals("Només estacions elèctriques", toast());
        assertEquals(3, list.getCount());
        click(screen, R.id.bikeTypeButton);
        assertEquals("Totes les estacions", toast());
        assertEquals(8, list.getCount());

        // The distance appears only after the simulated fix has been delivered and the location
        // progress bar has hidden again.
        click(screen, R.id.gps);
        locate(41.3880, 2.1700);
        waitFor(() -> screen.findViewById(R.id.updateLocationWaitProgressBar).getVisibility() == View.GONE);
        assertEquals("104 m", row(list, 0, R.id.stationDistance));

        // Changes the first station's slots on the server to 3, then refreshes; the row shows "3
        // llocs", so the slots mode chosen earlier survives an update.
        StandInServer.start().data().getJSONArray("stations").getJSONObject(0).put("slots", 3);
        click(screen, R.id.update);
        waitFor(() -> screen.findViewById(R.id.updateStationsWaitProgressBar).getVisibility() == View.GONE);
        assertEquals("3 llocs", row(list, 0, R.id.stationValue));

        // A tap on position 1 starts the detail screen with that row's station id, "2".
        list.performItemClick(null, 1, 1);
        assertEquals("2", next(screen).getStringExtra("id"));
    }

    @Test
    public void updateFailureShowsErrorDialog() throws Exception {
        StationListActivity screen = start(StationListActivity.class, new Intent());
        waitForStations();
        // With the "stations" key gone the update fails, and dialog() waits for the error alert
        // because the failure arrives asynchronously.
        StandInServer.start().data().remove("stations");
        click(screen, R.id.update);
        assertEquals("No s'han pogut carregar les estacions. Torna-ho a provar més tard.", dialog());
    }

    @Test
    public void stationDetailsFavoriteNearbyMapAndMenu() throws Exception {
        // The home screen is started first so that BicingManager loads stations before any detail
        // screen opens.
        start(BicingActivity.class, null);
        waitForStations();
        StationActivity screen = station("2");
        assertEquals("Pg. de Gràcia - Aragó", text(screen, R.id.listTitle));
        assertEquals("Passeig de Gràcia, 45", text(screen, R.id.details_row1_text));
        assertEquals("Mecànica", text(screen, R.id.details_row_type_value));
        assertEquals("3", text(screen, R.id.details_row2_value));
        assertEquals("17", text(screen, R.id.details_row3_value));
        assertEquals("45 m", text(screen, R.id.details_row4_value));
        assertEquals("Veure al mapa", text(screen, R.id.details_row6_text));
        // An update from today is shown as "Avui" plus HH:mm, computed here from the same
        // getLastUpdate value.
        assertEquals("Darrera actualització: Avui " + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(BicingManager.getInstance().getLastUpdate()),
                text(screen, R.id.lastUpdate));

        assertFalse(((CheckBox) screen.findViewById(R.id.checkBoxFavorite)).isChecked());
        // The favorite persists: a new detail screen for "2" starts checked, and the
        // favorites-only list then holds exactly that 1 station.
        click(screen, R.id.checkBoxFavorite);
        assertTrue(((CheckBox) station("2").findViewById(R.id.checkBoxFavorite)).isChecked());
        assertEquals(1, ((ListView) start(StationListActivity.class, new Intent().putExtra("onlyFavorites", true)).findViewById(R.id.list)).getCount());

        // The first nearby-station row is Pl. Universitat, and tapping it opens the detail screen
        // for id "4".
        View first = ((ViewGroup) screen.findViewById(R.id.layoutNearbyStations)).getChildAt(0);
        assertEquals("Pl. Universitat", ((TextView) first.findViewById(R.id.nearbyStationTitle)).getText().toString());
        first.performClick();
        assertEquals("4", next(screen).getStringExtra("id"));

        ((View) screen.findViewById(R.id.details_row6_text).getParent()).performClick();
        // Tapping the row around "Veure al mapa" starts MapActivity; launching that exact intent
        // shows the same station's title.
        assertEquals("Pg. de Gràcia - Aragó", text(start(MapActivity.class, next(screen)), R.id.detailTitle));
        ((ViewGroup) screen.findViewById(R.id.listTitle).getParent()).getChildAt(0).performClick();
        // The first child of the title bar goes back to the phone home screen with CLEAR_TOP set,
        // so screens above it in the stack are dropped.
        Intent menu = next(screen);
        assertEquals(BicingActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // An unknown id still builds the detail screen, and a map opened with an unknown
        // stationSelected shows an empty title.
        assertEquals("Detalls", text(station("99"), R.id.labelDetails));
        assertEquals("", text(start(MapActivity.class, new Intent().putExtra("stationSelected", "99")), R.id.detailTitle));
    }

    @Test
    public void favoritesEmptyToastAndOlderUpdateShowsDate() throws Exception {
        // Sets an old last-update timestamp before anything loads, so the label uses the
        // dd/MM/yyyy HH:mm form instead of "Avui".
        StandInServer.start().data().put("stationsUpdated", 1500000000000L);
        start(StationListActivity.class, new Intent().putExtra("onlyFavorites", true));
        // The favorites-only list shows this toast when it opens, before stations have loaded,
        // because there are no favorites yet.
        assertEquals("Encara no tens cap estació preferida.", ShadowToast.getTextOfLatestToast());
        waitForStations();
        assertEquals("Darrera actualització: " + new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(new java.util.Date(1500000000000L)),
                text(station("1"), R.id.lastUpdate));
    }
}
