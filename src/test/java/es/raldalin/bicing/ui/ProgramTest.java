package es.raldalin.bicing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.util.concurrent.Callable;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.BicingSession;
import standin.StandInServer;

/** The program's core jobs, each from its start screen. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {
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

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Splash, one second, then the drawer with stations loaded. */
    static DrawerActivity drawer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> BicingSession.getInstance().getStations().size() == 8);
        return Robolectric.buildActivity(DrawerActivity.class, next).setup().get();
    }

    static TextView text(Activity a, int id) { return (TextView) a.findViewById(id); }

    @Test
    public void splashBackCancelsTheLaunch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void drawerSectionsTipsAndBack() throws Exception {
        DrawerActivity d = drawer();
        d.onTipClose(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, d.getSupportFragmentManager().findFragmentByTag("tipsFragment"));
        ListView menu = (ListView) d.findViewById(R.id.sidemenuListView);
        assertEquals(5, menu.getAdapter().getCount());
        menu.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Informació", text(d, R.id.listTopBar).getText().toString());
        d.findViewById(R.id.newsButton).performClick();
        assertEquals(NewsActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        d.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(d.findViewById(R.id.searhEditText));
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    @Test
    public void stationListRowOpensStationAndFavoriteIsStored() throws Exception {
        DrawerActivity d = drawer();
        ((ListView) d.findViewById(R.id.sidemenuListView)).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) d.findViewById(R.id.list);
        assertEquals(8, list.getAdapter().getCount());
        d.findViewById(R.id.bikeTypeButton).performClick();
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        Intent open = shadowOf(d).getNextStartedActivity();
        StationActivity station = Robolectric.buildActivity(StationActivity.class, open).setup().get();
        station.findViewById(R.id.checkBoxFavorite).performClick();
        String id = open.getStringExtra("id");
        assertEquals(id, d.getSharedPreferences("FavoritesFile", 0).getString("favorites", ""));
        Intent bad = new Intent().putExtra("id", "nope");
        Robolectric.buildActivity(StationActivity.class, bad).setup();
        assertEquals("Estació no vàlida", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionFileAsksForTheNotice() throws Exception {
        StandInServer.start().data().getJSONObject("appVersionFile").put("latestVersionCode", Integer.MAX_VALUE);
        DrawerActivity d = drawer();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.version_notice_message),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void settingsSwitchLanguageAndMainMenuFollows() throws Exception {
        DrawerActivity d = drawer();
        ((ListView) d.findViewById(R.id.sidemenuListView)).performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        d.findViewById(R.id.settingsLanguageCell).performClick();
        assertEquals("Castellano", text(d, R.id.settingsLanguageValue).getText().toString());
        BicingActivity main = Robolectric.buildActivity(BicingActivity.class).setup().get();
        assertEquals("Lista de estaciones", text(main, R.id.stationListButton).getText().toString());
        main.findViewById(R.id.languageButton).performClick();
        assertEquals("Llista d'estacions", text(main, R.id.stationListButton).getText().toString());
    }
}
