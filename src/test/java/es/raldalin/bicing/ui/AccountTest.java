/*
 * Robolectric tests of the account screens (login, welcome, user data and registration,
 * challenges, shop, purchased items and trip statistics) against the accounts served by
 * StandInServer. The server accounts "anna" and "pere" differ in profile: anna logs in with a full
 * profile and 500 points, pere with a basic one. setUp clears the ApiClient, SessionManager and
 * BicingSession singletons, initialises LocalizedStrings and starts the server, so every test logs
 * in anew. The static helpers await, login, groupRow, clickDialog and dialogMessage are shared
 * with AccountDrawerTest. Most steps start a request and then await a field or view state that the
 * reply's callback sets on the main looper.
 */
package es.raldalin.bicing.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.ApiClient;
import es.raldalin.bicing.data.BicingSession;
import es.raldalin.bicing.model.SessionManager;
import es.raldalin.bicing.model.Station;
import es.raldalin.bicing.utils.CredentialStore;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Nulling each static "instance" field makes the next getInstance build a fresh client,
        // session and station map for this test.
        for (Class<?> c : new Class<?>[] {ApiClient.class, SessionManager.class, BicingSession.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        es.raldalin.bicing.utils.LocalizedStrings.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 s; the main looper is idled before each check, so a
        // condition that is already true returns with no sleep, and await(() -> true) serves as a
        // single idle pass.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static SessionManager login(String user, String password) throws Exception {
        final SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // Uses the application context and a null third argument, then blocks until the session
        // holds the user the server returned.
        session.login(user, password, null);
        await(() -> session.getUser() != null);
        return session;
    }

    static View groupRow(ExpandableListView list, int position) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the visible child whose tag equals the group position; it returns null if
            // that group row is not on screen.
            if (Integer.valueOf(position).equals(list.getChildAt(i).getTag())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling after the click runs whatever the button's handler posted, such as a request or a
        // follow-up dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void loginFillsUsernameRejectsWrongPasswordAndReturnsProfileKind() throws Exception {
        // A saved username pre-fills the login field; only the name is stored here, with a null
        // second argument.
        CredentialStore.save(RuntimeEnvironment.getApplication(), "anna", null);
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView user = a.findViewById(R.id.usernameEditText);
        assertEquals("anna", user.getText().toString());
        ((TextView) a.findViewById(R.id.passwordEditText)).setText("wrong");
        a.findViewById(R.id.loginButton).performClick();
        // While the request is pending the button is disabled and the session reports that it is
        // logging in; a wrong password re-enables it and keeps the screen open with an error
        // toast.
        assertFalse(a.loginButton.isEnabled());
        assertTrue(SessionManager.getInstance(a).isLoggingIn());
        await(() -> a.loginButton.isEnabled());
        assertFalse(a.isFinishing());
        assertEquals("Usuari o contrasenya incorrectes.", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.passwordEditText)).setText("bici1234");
        a.findViewById(R.id.loginButton).performClick();
        await(() -> a.isFinishing());
        // anna has a full profile, so the screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(SessionManager.getInstance(a).getUser().isFullProfile());

        SessionManager.getInstance(a).logout();
        final LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) b.findViewById(R.id.usernameEditText)).setText("pere");
        ((TextView) b.findViewById(R.id.passwordEditText)).setText("pere1234");
        b.findViewById(R.id.loginButton).performClick();
        await(() -> b.isFinishing());
        // pere's basic profile finishes the login with RESULT_FIRST_USER instead, which is how
        // callers tell the two profile kinds apart.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(b).getResultCode());
    }

    @Test
    public void loginWelcomeOpensRegisterAndClosesOnSuccess() {
        LoginWelcomeActivity a = Robolectric.buildActivity(LoginWelcomeActivity.class).setup().get();
        a.findViewById(R.id.okButton).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserDataActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showRegister", false));
        // A cancelled registration leaves the welcome screen open; only RESULT_OK closes it and
        // passes OK on to the caller.
        shadowOf(a).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void userDataChecksShowLastFailureThenRegisters() throws Exception {
        final SessionManager session = login("pere", "pere1234");
        final UserDataActivity a = Robolectric.buildActivity(UserDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDataActivity.class).putExtra("showRegister", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Rows 0 and 1 of the adapter hold the alias and weight inputs.
        TextView alias = a.adapter.getView(0, null, null).findViewById(R.id.valueEditText);
        TextView weight = a.adapter.getView(1, null, null).findViewById(R.id.valueEditText);
        alias.setText("abc");
        weight.setText("20");
        a.saveButton.performClick();
        // With all three checks failing, the conditions message is shown; with weight and alias
        // failing, the weight message; so the conditions check wins over weight, and weight wins
        // over alias.
        assertEquals("Has d'acceptar les condicions.", dialogMessage());
        a.findViewById(R.id.conditionsCheckBox).performClick();
        a.saveButton.performClick();
        assertEquals("El pes ha d'estar entre 30 i 200 kg.", dialogMessage());
        // 200 is accepted, so the upper bound of the 30–200 kg range is inclusive; "abc" has 3
        // characters, one short of the 4 required.
        weight.setText("200");
        a.saveButton.performClick();
        assertEquals("L'àlies ha de tenir almenys 4 caràcters.", dialogMessage());
        a.findViewById(R.id.conditionsButton).performClick();
        assertEquals(ConditionsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        alias.setText("perets");
        a.saveButton.performClick();
        await(() -> a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(session.getUser().isFullProfile());
        assertEquals("perets", session.getUser().getAlias());
        assertEquals(200, session.getUser().getWeight());

        final java.util.concurrent.atomic.AtomicInteger updates = new java.util.concurrent.atomic.AtomicInteger();
        // The update endpoint now counts its calls and answers 500, so every save from here on
        // fails.
        StandInServer.start().handle("/app/user/update", (call, data) -> {
            updates.incrementAndGet();
            return new StandInServer.Answer(500, "{}");
        });
        final UserDataActivity b = Robolectric.buildActivity(UserDataActivity.class).setup().get();
        // Two quick taps send one request, because the second tap comes while the first is in
        // progress; after it fails, a third tap sends the second request. The 300 ms sleep
        // confirms that no further call follows, so the count stays at 2.
        b.saveButton.performClick();
        b.saveButton.performClick();
        await(() -> b.progressView.getVisibility() == View.GONE);
        b.saveButton.performClick();
        await(() -> updates.get() == 2 && b.progressView.getVisibility() == View.GONE);
        Thread.sleep(300);
        assertEquals(2, updates.get());
    }

    @Test
    public void challengesExpandOneActivateWithConfirmationAndTipOnce() throws Exception {
        login("anna", "bici1234");
        final ChallengesActivity a = Robolectric.buildActivity(ChallengesActivity.class).setup().get();
        // The tips fragment shows on this first visit and goes away only after onTipClose.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("tipsFragment"));
        await(() -> a.challenges != null);
        assertEquals(View.GONE, a.findViewById(R.id.waitView).getVisibility());
        ExpandableListView list = a.findViewById(R.id.challengesListView);
        groupRow(list, 0).performClick();
        assertTrue(list.isGroupExpanded(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Expanding group 1 collapses group 0, so only one challenge is open at a time.
        groupRow(list, 1).performClick();
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        shadowOf(Looper.getMainLooper()).idle();
        // Activating a challenge while another is active first asks for confirmation; confirming
        // reloads the list with only index 1 active.
        list.findViewById(R.id.activateButton).performClick();
        assertEquals("Ja tens un repte actiu. Si l'acceptes, el canviaràs per aquest.", dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        await(() -> a.challenges != null);
        assertTrue(a.challenges.get(1).isActive());
        assertFalse(a.challenges.get(0).isActive());
        a.onTipClose(null);
        // b's challenges are read right after setup without waiting, and the closed tip stays
        // closed for this user.
        ChallengesActivity b = Robolectric.buildActivity(ChallengesActivity.class).setup().get();
        assertTrue(b.challenges.get(1).isActive());
        assertNull(b.getSupportFragmentManager().findFragmentByTag("tipsFragment"));
        SessionManager.getInstance(a).logout();
        // pere's challenge at index 1 is still inactive, so activation is kept per user.
        login("pere", "pere1234");
        final ChallengesActivity c = Robolectric.buildActivity(ChallengesActivity.class).setup().get();
        await(() -> c.challenges != null);
        assertFalse(c.challenges.get(1).isActive());
    }

    @Test
    public void shopFiltersAndBuysWithinPoints() throws Exception {
        final SessionManager session = login("anna", "bici1234");
        final ShopActivity a = Robolectric.buildActivity(ShopActivity.class).setup().get();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("tipsFragment"));
        await(() -> a.visibleItems != null && a.filters != null);
        assertEquals("Tens 500 punts", ((TextView) a.findViewById(R.id.userPointsTextView)).getText().toString());
        // Three items are shown at first; the filter dialog's item 2 keeps two of them, and a
        // refresh keeps the same filter.
        assertEquals(3, a.visibleItems.size());
        a.findViewById(R.id.filterButton).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(2, a.visibleItems.size());
        assertEquals("Filtre: Esport", ((TextView) a.findViewById(R.id.filterButton)).getText().toString());
        a.onClickShopItemsRefresh(null);
        await(() -> a.visibleItems != null && a.filters != null);
        assertEquals(2, a.visibleItems.size());
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = a.findViewById(R.id.challengesListView);
        groupRow(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.conditionsButton).performClick();
        assertEquals("Recollida a l'oficina.", dialogMessage());
        list.findViewById(R.id.activateButton).performClick();
        // The message gives the cost and the balance after buying: 500 − 900 = −400 punts. The
        // server then refuses the purchase for lack of points.
        assertEquals("Costa 900 punts. Després de la compra et quedaran -400 punts.", dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // purchaseRequest returns to null once the purchase call has finished, whether it
        // succeeded or failed.
        await(() -> a.purchaseRequest == null);
        assertEquals("No tens prou punts per a aquest premi.", dialogMessage());
        groupRow(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.activateButton).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        await(() -> a.purchaseRequest == null);
        assertEquals("Compra feta. Trobaràs el premi a Comprats.", dialogMessage());
        // Buying item 0 leaves 50 of the 500 points, so that item costs 450, and the header
        // updates to match.
        assertEquals(50, session.getUser().getPoints());
        assertEquals("Tens 50 punts", ((TextView) a.findViewById(R.id.userPointsTextView)).getText().toString());
        a.findViewById(R.id.purchasedButton).performClick();
        assertEquals(PurchasedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onTipClose(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("tipsFragment"));
        // The closed tip stays closed for a new shop screen too.
        assertNull(Robolectric.buildActivity(ShopActivity.class).setup().get().getSupportFragmentManager().findFragmentByTag("tipsFragment"));
    }

    @Test
    public void purchasedShowsEmptyThenListAfterRefresh() throws Exception {
        login("anna", "bici1234");
        final PurchasedActivity a = Robolectric.buildActivity(PurchasedActivity.class).setup().get();
        await(() -> a.purchasedItems != null);
        // The empty view shows while the list is empty; after a purchase made directly through
        // ApiClient and a refresh, it hides and the bought item is listed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyTextView).getVisibility());
        final JSONObject[] bought = new JSONObject[1];
        ApiClient.getInstance(a).purchaseShopItem("s1", r -> bought[0] = r, null);
        await(() -> bought[0] != null);
        a.onClickPurchasedItemsRefresh(null);
        await(() -> a.purchasedItems != null);
        assertEquals(View.GONE, a.findViewById(R.id.emptyTextView).getVisibility());
        assertEquals("Entrada al museu", a.purchasedItems.get(0).getName());
    }

    @Test
    public void statsLoadPagesTabsAndStations() throws Exception {
        for (String id : new String[] {"1", "2", "3"}) {
            // Stations 1–3 are put into the session's map so the most-used origin and destination
            // resolve to "Estació 1" and "Estació 3".
            BicingSession.getInstance().getStationMap().put(id, Station.fromJson(new JSONObject().put("id", id).put("name", "Estació " + id)));
        }
        login("anna", "bici1234");
        final StatsActivity a = Robolectric.buildActivity(StatsActivity.class).setup().get();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("tipsFragment"));
        await(() -> a.tripStats != null);
        assertEquals(View.GONE, a.waitView.getVisibility());
        java.util.List<es.raldalin.bicing.model.ChartPoint> points = a.tripStats.getChartPoints();
        // The chart covers 7 daily points, from the day after startDate up to endDate inclusive;
        // point 3 has value 0 and point 5 has 3.2.
        assertEquals(7, points.size());
        assertEquals(a.startDate.toLocalDate().plusDays(1), points.get(0).getDate().toLocalDate());
        assertEquals(a.endDate.toLocalDate(), points.get(6).getDate().toLocalDate());
        assertEquals(0f, points.get(3).getValue(0), 0f);
        assertEquals(3.2f, points.get(5).getValue(0), 0.01f);
        assertEquals("Origen: Estació 1", a.mostUsedOriginView.getText().toString());
        assertEquals("Destinació: Estació 3", a.mostEcoDestinationView.getText().toString());
        ViewGroup tabs = ((es.raldalin.bicing.ui.tabs.SlidingTabLayout) a.findViewById(R.id.sliding_tabs)).tabStrip;
        assertEquals(3, tabs.getChildCount());
        // The right arrow moves the pager to page 1 and bolds that tab while the others stay
        // normal; tapping tab 2 and then the left arrow leaves currentPage at 1.
        a.findViewById(R.id.statsRightButton).performClick();
        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) tabs.getChildAt(1)).getTypeface());
        assertEquals(Typeface.DEFAULT, ((TextView) tabs.getChildAt(0)).getTypeface());
        tabs.getChildAt(2).performClick();
        assertEquals(2, a.currentPage);
        a.findViewById(R.id.statsLeftButton).performClick();
        assertEquals(1, a.currentPage);
        // Drops the first point and redraws, then checks that the second drawn path still begins
        // with a MOVE_TO.
        points.remove(0);
        a.updateStatistics();
        ChartData chart = pager.findViewById(R.id.chartData);
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        chart.onDraw(canvas);
        android.graphics.Path line = ((org.robolectric.shadows.ShadowLegacyCanvas) org.robolectric.shadow.api.Shadow.extract(canvas)).getDrawnPath(1);
        assertEquals(org.robolectric.shadows.ShadowPath.Point.Type.MOVE_TO,
                ((org.robolectric.shadows.ShadowPath) org.robolectric.shadow.api.Shadow.extract(line)).getPoints().get(0).getType());

        SessionManager.getInstance(a).logout();
        login("pere", "pere1234");
        final StatsActivity b = Robolectric.buildActivity(StatsActivity.class).setup().get();
        // pere gets no tips fragment, and with no most-used data the empty view shows in place of
        // the origin view.
        assertNull(b.getSupportFragmentManager().findFragmentByTag("tipsFragment"));
        await(() -> b.tripStats != null);
        assertEquals(View.VISIBLE, b.mostUsedEmptyView.getVisibility());
        assertEquals(View.GONE, b.mostUsedOriginView.getVisibility());
    }
}
