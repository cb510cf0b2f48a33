package es.raldalin.bicing;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import es.raldalin.bicing.mobile.BicingActivity;
import es.raldalin.bicing.mobile.MapActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OlderTestBase.Geo.class)
public class OlderMapTest extends OlderTestBase {

    /**
     * Route end points tapped on the map. Markers and the first polyline point are later matched
     * against them by exact equality.
     */
    private static final LatLng ORIGIN = new LatLng(41.3872, 2.1695);
    private static final LatLng DESTINATION = new LatLng(41.4045, 2.1760);

    private ActivityController<MapActivity> controller;
    private MapActivity activity;
    private MapFragment fragment;
    private GoogleMap map;

    /**
     * Opens the main menu and waits for stations before building MapActivity, because the first
     * assertion counts station markers right after setup.
     */
    private void openMap() throws Exception {
        start(BicingActivity.class, null);
        waitForStations();
        controller = Robolectric.buildActivity(MapActivity.class, new Intent()).setup();
        activity = controller.get();
        fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapfragment);
        // The GoogleMap is taken from the fragment's field so that tests can tap markers and the
        // map directly.
        map = fragment.map;
    }

    private Marker markerAt(LatLng point) {
        // Matches coordinates exactly; null means there is no marker at that point, which tests
        // use to assert removal.
        for (Marker marker : map.getMarkers()) if (marker.getPosition().equals(point)) return marker;
        return null;
    }

    private boolean visible(int id) {
        // Only VISIBLE counts; GONE and INVISIBLE both read as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void stationMarkersFiltersDetailAndUpdate() throws Exception {
        openMap();
        // All 8 stations are shown first; the bike-type filter leaves 5 and confirms with a toast.
        assertEquals(8, map.getMarkers().size());
        click(activity, R.id.bikeTypeButton);
        assertEquals("Només estacions mecàniques", toast());
        assertEquals(5, map.getMarkers().size());
        click(activity, R.id.bikesSlotsButton);
        assertEquals("Mostrant llocs lliures", toast());

        // Tapping the Pl. Catalunya marker fills the detail panel, and its detail button starts an
        // intent carrying station id 1.
        map.performMarkerClick(markerAt(new LatLng(41.38706, 2.16998)));
        assertEquals("Pl. Catalunya", text(activity, R.id.detailTitle));
        assertEquals("12 bicis", text(activity, R.id.bikesValue));
        assertEquals("8 llocs", text(activity, R.id.slotsValue));
        click(activity, R.id.detailButton);
        assertEquals("1", next(activity).getStringExtra("id"));

        // The progress bar shows while the refresh runs and hides when it ends, after which 6
        // markers must remain.
        click(activity, R.id.updateStationsButton);
        assertTrue(visible(R.id.updateStationsWaitProgressBar));
        waitFor(() -> !visible(R.id.updateStationsWaitProgressBar));
        assertEquals(6, map.getMarkers().size());

        // After pause and resume, a new location must reach the map's my-location layer.
        controller.pause().resume();
        locate(41.39, 2.17);
        waitFor(() -> map.getMyLocation() != null && map.getMyLocation().getLatitude() == 41.39);
    }

    @Test
    public void routeByTapsListDragAndNewRoute() throws Exception {
        // Set before the taps so that the looked-up origin address becomes the origin marker's
        // title.
        Geo.answer = Arrays.asList(address("Carrer de Balmes, 1", 41.3875, 2.1690));
        openMap();
        click(activity, R.id.mapRouteButton);
        assertEquals("Ruta", text(activity, R.id.mapRouteButton));
        assertTrue(text(activity, R.id.routeGuideText).startsWith("Toca el mapa per triar l'origen"));
        assertEquals("La meva posició", text(activity, R.id.routeGuideButton));
        // The first tap sets the origin and the second the destination, which starts route
        // loading.
        map.performMapClick(ORIGIN);
        assertTrue(text(activity, R.id.routeGuideText).startsWith("Toca el mapa per triar la destinació"));
        map.performMapClick(DESTINATION);
        assertTrue(visible(R.id.loadingRouteLayout));
        waitFor(() -> visible(R.id.routeListButton) && "Carrer de Balmes, 1".equals(markerAt(ORIGIN).getTitle()));
        // The finished route is 3 polylines, the first starting exactly at the tapped origin.
        assertEquals(3, map.getPolylines().size());
        assertEquals(ORIGIN, map.getPolylines().get(0).getPoints().get(0));
        assertNull(markerAt(new LatLng(41.4001, 2.1678)));

        click(activity, R.id.routeListButton);
        // The route list is built from the intent the list button started and shows the sections
        // of that route.
        ActivityController<RouteListActivity> back = Robolectric.buildActivity(RouteListActivity.class, next(activity)).setup();
        RouteListActivity list = back.get();
        assertEquals("Ruta", text(list, R.id.headerTextView));
        assertEquals("Des de", text(list, R.id.fromTitleText));
        assertEquals("En bicicleta", text(list, R.id.bicingTitleText));
        assertEquals("Carrer de Balmes, 1", text(list, R.id.fromText));
        assertEquals("Pl. Catalunya", text(list, R.id.sectionBeginStationText));
        assertEquals("1 minut", text(list, R.id.sectionBeginTimeText));
        assertEquals("Sagrada Família", text(list, R.id.sectionEndStationText));
        assertEquals("3 minuts", text(list, R.id.sectionEndTimeText));
        ViewGroup streets = list.findViewById(R.id.bicingStreetsLayout);
        assertEquals("Plaça de Catalunya", ((TextView) streets.getChildAt(0)).getText().toString());
        assertEquals("Carrer de la Marina", ((TextView) streets.getChildAt(1)).getText().toString());
        assertEquals("8 minuts", text(list, R.id.sectionBicingTimeText));

        back.pause();
        LatLng moved = new LatLng(41.3920, 2.1640);
        // Dragging the origin marker recalculates the route; the wait ends when 3 polylines start
        // at the new point.
        map.performMarkerDrag(markerAt(ORIGIN), moved);
        waitFor(() -> visible(R.id.routeListButton) && map.getPolylines().size() == 3
                && moved.equals(map.getPolylines().get(0).getPoints().get(0)));

        // A new route clears the polylines and hides the list button. The guide button then uses
        // the current location as origin and asks for the destination.
        click(activity, R.id.newRouteLayout);
        assertEquals(0, map.getPolylines().size());
        assertTrue(!visible(R.id.routeListButton));
        locate(41.3806, 2.1737);
        click(activity, R.id.routeGuideButton);
        assertTrue(markerAt(new LatLng(41.3806, 2.1737)) != null);
        assertTrue(text(activity, R.id.routeGuideText).startsWith("Toca el mapa per triar la destinació"));
    }

    @Test
    public void routeErrorShowsDialog() throws Exception {
        openMap();
        JSONArray stations = StandInServer.start().data().getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) stations.getJSONObject(i).put("bikes", 0);
        click(activity, R.id.mapRouteButton);
        map.performMapClick(ORIGIN);
        map.performMapClick(DESTINATION);
        assertEquals("No s'ha pogut calcular la ruta. Torna-ho a provar.", dialog());
        // On failure, both the loading layout and the route list button stay hidden.
        assertTrue(!visible(R.id.loadingRouteLayout) && !visible(R.id.routeListButton));
    }

    @Test
    public void searchMovesMapOrToastsAndClearText() throws Exception {
        openMap();
        LatLng square = new LatLng(41.3826, 2.1770);
        Geo.answer = Arrays.asList(address("Plaça de Sant Jaume", square.latitude, square.longitude));
        EditText search = activity.findViewById(R.id.searhEditText);
        // Typing shows the clear button. The search editor action then looks up the text and moves
        // the camera to the single result.
        search.setText("Sant Jaume");
        assertTrue(visible(R.id.clearTextButton));
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> square.equals(map.getCameraPosition().target));
        assertEquals("Plaça de Sant Jaume", markerAt(square).getTitle());

        // An empty answer list makes the search end in a not-found toast.
        Geo.answer = Arrays.asList();
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "No s'ha trobat cap adreça.".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing empties the field, hides the button and removes the search marker.
        click(activity, R.id.clearTextButton);
        assertEquals("", search.getText().toString());
        assertTrue(!visible(R.id.clearTextButton));
        assertTrue(markerAt(square) == null);
    }
}
