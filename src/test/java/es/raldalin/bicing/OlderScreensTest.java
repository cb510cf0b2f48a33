/*
 * Robolectric tests for the older app's non-map screens. They cover the splash and its delayed
 * hand-off to the phone or tablet menu, the menu's language switch and buttons, and the info,
 * links, news and help screens. Each test starts an activity through the OlderTestBase helpers,
 * clicks views and checks the next started intent or the texts shown. Catalan texts are expected
 * unless a qualifier or the language button changes that.
 */
package es.raldalin.bicing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import es.raldalin.bicing.mobile.BicingActivity;
import es.raldalin.bicing.mobile.HelpActivity;
import es.raldalin.bicing.mobile.InfoBicingActivity;
import es.raldalin.bicing.mobile.LinksActivity;
import es.raldalin.bicing.mobile.MapActivity;
import es.raldalin.bicing.mobile.NewsActivity;
import es.raldalin.bicing.mobile.StationListActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OlderTestBase.Geo.class)
public class OlderScreensTest extends OlderTestBase {

    @Test
    public void splashStartsManagersAndOpensMenuAfterOneSecond() throws Exception {
        // A location is set before the splash starts, so LocationTracker has one once stations are
        // loaded.
        locate(41.3871, 2.1700);
        SplashActivity splash = start(SplashActivity.class, null);
        waitForStations();
        assertNotNull(LocationTracker.getInstance().getLastLocation());
        // Config is written in full because Robolectric's Config annotation is imported under the
        // same name.
        assertTrue(ShadowLog.getLogsForTag("Bicing").stream().anyMatch(l -> l.msg.contains("analytics session " + es.raldalin.bicing.Config.TRACKING_ID)));
        // Nothing may start before the one-second delay has passed on the main looper.
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BicingActivity.class.getName(), opened(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringSplashCancelsIt() {
        SplashActivity splash = start(SplashActivity.class, null);
        // Pressing back before the delay cancels it: two seconds later, still nothing has started.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(next(splash));
    }

    @Test
    @Config(qualifiers = "large")
    public void splashOnTabletOpensTabletMenu() {
        SplashActivity splash = start(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tablet menu is named as a string because a different BicingActivity class is
        // imported.
        assertEquals("es.raldalin.bicing.tablet.BicingActivity", opened(splash));
    }

    @Test
    public void mainMenuLanguageAndButtons() {
        BicingActivity menu = start(BicingActivity.class, null);
        assertEquals("Llista d'estacions", text(menu, R.id.stationListButton));
        // The language button switches to Spanish and then offers Català. A fresh menu also starts
        // in Spanish, so the choice outlives the activity.
        click(menu, R.id.languageButton);
        assertEquals("Lista de estaciones", text(menu, R.id.stationListButton));
        assertEquals("Català", text(menu, R.id.languageButton));
        assertEquals("Lista de estaciones", text(start(BicingActivity.class, null), R.id.stationListButton));

        click(menu, R.id.stationListButton);
        // The station list and favorites buttons start the same list activity, told apart only by
        // the onlyFavorites extra.
        assertFalse(next(menu).getBooleanExtra("onlyFavorites", false));
        click(menu, R.id.mapButton);
        assertEquals(MapActivity.class.getName(), opened(menu));
        click(menu, R.id.favoritesButton);
        Intent favorites = next(menu);
        assertEquals(StationListActivity.class.getName(), favorites.getComponent().getClassName());
        assertTrue(favorites.getBooleanExtra("onlyFavorites", false));
        click(menu, R.id.infobicingButton);
        assertEquals(InfoBicingActivity.class.getName(), opened(menu));
        click(menu, R.id.helpButton);
        assertEquals(HelpActivity.class.getName(), opened(menu));

        click(menu, R.id.rateButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the rate dialog and idling the looper starts a view intent for the ratings
        // URL.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent rate = next(menu);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(menu.getString(R.string.ratings_service_url), rate.getDataString());
    }

    @Test
    @Config(qualifiers = "es")
    public void firstLanguageFollowsSpanishDevice() {
        // With a Spanish device configuration, the menu starts in Spanish.
        assertEquals("Lista de estaciones", text(start(BicingActivity.class, null), R.id.stationListButton));
    }

    @Test
    public void infoTextsCallsLinksAndNews() {
        InfoBicingActivity info = start(InfoBicingActivity.class, null);
        assertEquals("Informació", text(info, R.id.listTopBar));
        assertEquals("Notícies", text(info, R.id.newsButton));
        click(info, R.id.infoNumber);
        Intent call = next(info);
        // Action and data are joined so that one assertion checks both parts of the dial intent.
        assertEquals(Intent.ACTION_DIAL + " tel:555010001", call.getAction() + " " + call.getDataString());
        click(info, R.id.supportNumber);
        assertEquals("tel:555010002", next(info).getDataString());
        click(info, R.id.linksButton);
        assertEquals(LinksActivity.class.getName(), opened(info));
        click(info, R.id.newsButton);
        assertEquals(NewsActivity.class.getName(), opened(info));
    }

    @Test
    public void eachLinkOpensItsUrl() {
        LinksActivity links = start(LinksActivity.class, null);
        assertEquals("Enllaços", text(links, R.id.listTopBar));
        // Buttons and URL strings are paired by index, so both arrays must keep the same order and
        // length.
        int[] buttons = {R.id.bicingButton, R.id.ajuntamentButton, R.id.tmbButton, R.id.fgcButton, R.id.renfeButton, R.id.meteoButton};
        int[] urls = {R.string.links_url0, R.string.links_url1, R.string.links_url2, R.string.links_url3, R.string.links_url4, R.string.links_url5};
        for (int i = 0; i < buttons.length; i++) {
            click(links, buttons[i]);
            Intent view = next(links);
            assertEquals(Intent.ACTION_VIEW + " " + links.getString(urls[i]), view.getAction() + " " + view.getDataString());
        }
    }

    @Test
    public void newsLoadsPageBackWalksHistoryAndMenu() {
        NewsActivity news = start(NewsActivity.class, null);
        WebView web = news.findViewById(R.id.webview);
        assertEquals("Notícies", text(news, R.id.listTitle));
        assertEquals("http://www.bikeshare.example", shadowOf(web).getLastLoadedUrl());
        // The WebView client loads a tapped link inside the same view, so it becomes the last
        // loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.bikeshare.example/news/1");
        assertEquals("http://www.bikeshare.example/news/1", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        // With history available, back is consumed: it calls goBack once and the activity keeps
        // running.
        assertTrue(news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(news.isFinishing());

        click(news, R.id.backToMenuButton);
        Intent menu = next(news);
        assertEquals(BicingActivity.class.getName(), menu.getComponent().getClassName());
        // Returning to the menu uses FLAG_ACTIVITY_CLEAR_TOP, which clears the screens above an
        // existing menu.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void helpShowsTitleAndText() {
        HelpActivity help = start(HelpActivity.class, null);
        assertEquals("Ajuda", text(help, R.id.listTopBar));
        // Only the start of the help text is checked.
        assertTrue(text(help, R.id.helpLabel).startsWith("Consulta les bicicletes"));
    }
}
