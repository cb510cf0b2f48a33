/*
 * Tests the navigation drawer's account row through the whole login, welcome, registration, edit
 * and logout flow, and the profile and game sections that a logged-in user sees. It reuses
 * AccountTest's setup and teardown and its static helpers (await, login, dialog access), so
 * singletons are reset and StandInServer runs before each test. Login, register and edit are
 * started for result with request codes 0, 1 and 2; the test delivers their results with
 * receiveResult after doing the server work itself. shownRow reports which of the three profile
 * rows is visible, so each step can be checked against the session's user.
 */
package es.raldalin.bicing.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.SessionManager;
import es.raldalin.bicing.utils.LocalizedStrings;

/** The drawer side of the account jobs. */
@RunWith(RobolectricTestRunner.class)
public class AccountDrawerTest {
    private final AccountTest base = new AccountTest();

    @Before
    public void setUp() throws Exception {
        base.setUp();
    }

    @After
    public void tearDown() {
        base.tearDown();
    }

    static boolean shows(DrawerActivity a, Class<?> type) {
        // getFragments can still list fragments that are no longer attached, so only added ones
        // count as shown.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return true;
            }
        }
        return false;
    }

    /** Which of the three profile rows shows. */
    static int shownRow(Activity a) {
        // At most one of these rows is expected to be visible; the result is 0 when none is.
        for (int id : new int[] {R.id.loginProfileView, R.id.basicProfileView, R.id.fullProfileView}) {
            if (a.findViewById(id).getVisibility() == android.view.View.VISIBLE) return id;
        }
        return 0;
    }

    @Test
    public void userRowLogsInThenWelcomeRegistersAndShowsProfile() throws Exception {
        final DrawerActivity a = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        assertEquals("Inicia la sessió", ((TextView) a.findViewById(R.id.loginProfileTextView)).getText().toString());
        assertEquals(R.id.loginProfileView, shownRow(a));
        a.onClickUser(null);
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(0, login.requestCode);

        SessionManager session = SessionManager.getInstance(a);
        synchronized (standin.StandInServer.start().data()) { // the server answers once the row shows the login
            // While the lock holds the server's reply, one idle pass (await with a condition that
            // is always true) lets the row switch to the logging-in text.
            session.login("pere", "pere1234", null);
            AccountTest.await(() -> true);
            TextView row = a.findViewById(R.id.loginProfileTextView);
            assertEquals(LocalizedStrings.getInstance().get(a, "sidemenu_login_logginin"), row.getText().toString());
        }
        AccountTest.await(() -> session.getUser() != null);
        // "pere" has a basic profile, so the login screen's RESULT_FIRST_USER (see AccountTest)
        // makes the drawer show the welcome fragment and the basic profile row.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_FIRST_USER, null);
        AccountTest.await(() -> shows(a, LoginWelcomeFragment.class));
        assertEquals(R.id.basicProfileView, shownRow(a));

        a.onClickLoginWelcomeOk(null);
        ShadowActivity.IntentForResult register = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, register.requestCode);
        assertTrue(register.intent.getBooleanExtra("showRegister", false));
        final boolean[] done = new boolean[1];
        // The registration the register screen would do is done here directly, storing the
        // returned user in the session before RESULT_OK is delivered.
        es.raldalin.bicing.data.ApiClient.getInstance(a).registerUser("perets", 70, u -> {
            session.setUser(u);
            done[0] = true;
        }, null);
        AccountTest.await(() -> done[0]);
        shadowOf(a).receiveResult(register.intent, Activity.RESULT_OK, null);
        // After the result, a user with a full profile makes the drawer show ProfileFragment and
        // the full row with the registered name.
        AccountTest.await(() -> shows(a, ProfileFragment.class));
        assertEquals(R.id.fullProfileView, shownRow(a));
        assertEquals("Pere Soler", ((TextView) a.findViewById(R.id.fullProfileNameTextView)).getText().toString());

        a.onClickEdit(null);
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, edit.requestCode);
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("Pere Soler", ((TextView) a.findViewById(R.id.profileNameTextView)).getText().toString());
        a.onClickChallenges(null);
        assertEquals(ChallengesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Logout asks for confirmation first; only the positive button clears the user and brings
        // back the login row.
        a.onClickLogout(null);
        assertEquals("Vols tancar la sessió?", AccountTest.dialogMessage());
        AccountTest.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        AccountTest.await(() -> shownRow(a) == R.id.loginProfileView);
        assertNull(session.getUser());
    }

    @Test
    public void profileAndGameAreDrawerSectionsWhenLoggedIn() throws Exception {
        // Logging in before the activity is built means the drawer opens already showing the full
        // profile row.
        AccountTest.login("anna", "bici1234");
        final DrawerActivity a = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        a.findViewById(R.id.fullProfileView).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment profile = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Nivell 2: Ciclista", ((TextView) a.findViewById(R.id.profileLevelTextView)).getText().toString());
        assertEquals("500 punts", ((TextView) a.findViewById(R.id.profilePointsTextView)).getText().toString());
        assertEquals(ShopActivity.class.getName(), ProgramTest.tap(a, R.id.shopButton).getComponent().getClassName());
        assertEquals(StatsActivity.class.getName(), ProgramTest.tap(a, R.id.statisticsButton).getComponent().getClassName());
        // Closing the tip removes "tipsFragment" from the profile's child manager, and
        // executePendingTransactions commits that removal before the lookup.
        profile.getView().findViewById(R.id.tipCloseButton).performClick();
        profile.getChildFragmentManager().executePendingTransactions();
        assertNull(profile.getChildFragmentManager().findFragmentByTag("tipsFragment"));
        android.widget.ListView menu = a.findViewById(R.id.sidemenuListView);
        assertEquals(6, menu.getAdapter().getCount());
        assertEquals(R.id.fullProfileView, shownRow(a));
        // The non-zero sizes show that the drawer views were measured and laid out, not only
        // inflated.
        assertTrue(a.findViewById(R.id.fullProfileNameTextView).getWidth() > 100);
        assertTrue(menu.getHeight() > 0);
        // Menu item 3 opens the game section, and the test waits for its dock views to be created.
        menu.performItemClick(null, 3, 3);
        AccountTest.await(() -> a.findViewById(R.id.unitTextView) != null);
        assertTrue(shows(a, GameFragment.class));
        assertEquals("punts", ((TextView) a.findViewById(R.id.unitTextView)).getText().toString());
        org.json.JSONObject anna = standin.StandInServer.start().data().getJSONObject("account").getJSONObject("users").getJSONObject("anna");
        // Raising anna's points on the server and refreshing shows the wait view until the reply
        // arrives; five seconds of virtual time let the value animation settle at "700".
        anna.put("points", 700);
        a.findViewById(R.id.refreshDockButton).performClick();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.dockWaitView).getVisibility());
        AccountTest.await(() -> a.findViewById(R.id.dockWaitView).getVisibility() == android.view.View.GONE);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("700", ((TextView) a.findViewById(R.id.dataValueTextView)).getText().toString());
        ((android.view.ViewGroup) a.findViewById(R.id.dockRightButton).getParent()).getChildAt(0).performClick();
        // The right dock button moves the dock to the km value; after five more seconds the first
        // child has scaled back to 1, so its animation has finished.
        a.findViewById(R.id.dockRightButton).performClick();
        assertEquals("km", ((TextView) a.findViewById(R.id.unitTextView)).getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(1f, ((android.view.ViewGroup) a.findViewById(R.id.dockContainer)).getChildAt(0).getScaleY(), 0.01f);
        assertEquals("19.7", ((TextView) a.findViewById(R.id.dataValueTextView)).getText().toString());
        // Calls the entrance animation on an instance that was never attached, so the test passes
        // only if this does not throw.
        DockCommonDataFragment.newInstance(0, 1f, "%.0f").playEntranceAnimation();
        a.findViewById(R.id.joinGameButton).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(a.getString(R.string.game_url), web.getDataString());
    }
}
