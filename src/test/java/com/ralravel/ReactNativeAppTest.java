package com.ralravel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;



import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.messaging.RemoteMessage;
import com.ralravel.fabric.PBSCxInsightModule;
import com.ralravel.nfc.NFCHostCardEmulationAgentModule;
import com.ralravel.nfc.PBSCApduMessage;
import com.ralravel.nfc.VirtualKeyBikeUnlockingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeAppTest {

    /**
     * Outcomes of every Promise made by promise(), in call order: a resolved value as it is, and a
     * rejection as a two-element array of code and user info. The indices used in the tests assume
     * that each module call answers exactly once before the next call.
     */
    private final List<Object> answers = new ArrayList<>();
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        // Saved so tearDown can restore it; the Catalan texts and the "cat" version message the
        // tests expect depend on this default.
        locale = Locale.getDefault();
        Locale.setDefault(new Locale("ca"));
        StandInServer.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void mainActivityShowsSplashAndReactRootAndAsksForRatingAfterLaunches() {
        // On the first launch, the splash dialog is the first dialog shown and the React root view
        // is the first child of the content view.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        assertTrue(splash.isShowing());
        assertNotNull(splash.findViewById(android.R.id.content));
        ReactRootView root = (ReactRootView) ((android.view.ViewGroup) first.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("ralravel", root.getJSModuleName());
        assertEquals(first.get().getString(R.string.analytic_key), root.getAppProperties().getString("analytic"));
        // After a single launch no rating prompt may be showing yet.
        assertNull(ratingDialog());

        MainActivity activity = null;
        // Four more launches, five in all, after which the rating prompt must be showing.
        for (int launch = 2; launch <= 5; launch++) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        AlertDialog rating = ratingDialog();
        assertNotNull(rating);
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the click run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.ratings_service_url), rate.getDataString());
    }

    /**
     * Returns the first showing AlertDialog whose positive button reads "Rate now", or null when
     * there is none.
     */
    private static AlertDialog ratingDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && "Rate now".contentEquals(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void versionMessageShowsUntilASuccessAndAgainAfterDismissOrFailure() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog message = waitForVersionDialog(1);
        assertEquals("Hi ha una nova versió de l'aplicació.", ((TextView) message.findViewById(android.R.id.message)).getText().toString());

        // Dismissed: the next start asks again.
        message.dismiss();
        // Runs the dismiss handling queued on the main looper before the restart.
        shadowOf(Looper.getMainLooper()).idle();
        restart(controller);
        waitForVersionDialog(2);

        // Left open (success): later starts don't ask.
        restart(controller);
        // About 250 ms of polling gives a third check time to answer, and the count must stay at
        // 2.
        sleepAndIdle();
        assertEquals(2, versionDialogs());
    }

    @Test
    public void failedVersionCheckAsksAgainOnNextStart() throws Exception {
        StandInServer.stop();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        sleepAndIdle();
        assertEquals(0, versionDialogs());
        StandInServer.start();
        restart(controller);
        waitForVersionDialog(1);
    }

    @Test
    public void messageThatAsksForNoDialogShowsNoneAndCountsAsSuccess() throws Exception {
        StandInServer.start().data().getJSONObject("versionMessages").getJSONObject("cat").put("showDialog", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // dialogDismissed is private, so it is read by reflection. The test polls it for up to 40
        // rounds of sleepAndIdle, about 10 seconds, until it turns false.
        Field asksAgain = MainActivity.class.getDeclaredField("dialogDismissed");
        asksAgain.setAccessible(true);
        for (int i = 0; i < 40 && asksAgain.getBoolean(activity); i++) {
            sleepAndIdle();
        }
        assertFalse(asksAgain.getBoolean(activity));
        assertEquals(0, versionDialogs());
    }

    private static void restart(ActivityController<MainActivity> controller) {
        // Runs the same activity through pause, stop, restart and resume, so a new start happens
        // without building a new activity.
        controller.pause().stop().restart().resume();
    }

    /**
     * Counts every version dialog shown so far, dismissed ones included, which is why the count
     * reaches 2 after the first dialog is dismissed. A dialog qualifies when it has a message view
     * and its title is "Nova versió".
     */
    private static int versionDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.findViewById(android.R.id.message) != null
                    && "Nova versió".equals(String.valueOf(dialogTitle((AlertDialog) dialog)))) {
                count++;
            }
        }
        return count;
    }

    private static CharSequence dialogTitle(AlertDialog dialog) {
        // AlertDialog offers no public title getter, so the title is read from the Robolectric
        // shadow.
        return shadowOf(dialog).getTitle();
    }

    /**
     * Waits until at least count version dialogs exist, then requires exactly count, so an extra
     * dialog fails the test. It returns the latest dialog, which must be showing.
     */
    private static AlertDialog waitForVersionDialog(int count) {
        waitFor(() -> versionDialogs() >= count);
        assertEquals(count, versionDialogs());
        AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(latest.isShowing());
        return latest;
    }

    private static void sleepAndIdle() {
        // Ten rounds of a 25 ms sleep plus a main-looper idle, about 250 ms in all, let background
        // work finish and its posted results run.
        for (int i = 0; i < 10; i++) {
            pause();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to 200 rounds, about 5 seconds; the final assertion fails the test if the
        // condition never became true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            pause();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void pause() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure rather than letting a wait end early without
            // notice.
            throw new AssertionError(e);
        }
    }

    private ReactApplicationContext reactContext() {
        ReactApplication application = (ReactApplication) RuntimeEnvironment.getApplication();
        // Native modules are reached through the application's React instance manager and its
        // current context.
        return application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    private Promise promise() {
        return new Promise() {
            public void resolve(Object value) { answers.add(value); }
            public void reject(String code, WritableMap userInfo) { answers.add(new Object[] {code, userInfo}); }
        };
    }

    @Test
    public void nfcModuleReachedByNameAnswersJavaScriptCalls() {
        // Both native modules must be registered under the names that JavaScript uses.
        NFCHostCardEmulationAgentModule nfc = (NFCHostCardEmulationAgentModule) reactContext().getNativeModule("NFCHostCardEmulationAgent");
        assertTrue(reactContext().getNativeModule("PBSCxInsight") instanceof PBSCxInsightModule);

        // NFC hardware and the system feature are both switched on, so the status resolves with
        // hardware support.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        nfc.getNfcFeatureStatus(promise());
        WritableMap status = (WritableMap) answers.get(0);
        assertTrue(status.getBoolean("hardwareSupport"));

        // The later answers are: index 1 from useVirtualKey, index 2 the key read back, index 3
        // from clear, and index 4 the key after clearing, which must be null.
        nfc.useVirtualKey("0A0B0C", promise());
        nfc.getVirtualKey(promise());
        assertEquals("0A0B0C", answers.get(2));
        nfc.clear(promise());
        nfc.getVirtualKey(promise());
        assertNull(answers.get(4));

        // The NFC settings screen is started on the application, so the application's shadow holds
        // the intent.
        nfc.toggleNFCSupport();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_NFC_SETTINGS, settings.getAction());
    }

    @Test
    public void nfcStatusRejectsWithoutNfcHardware() {
        // Without hardware the call rejects, and answers holds the code together with a map that
        // still reports hardwareSupport as false.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        ((NFCHostCardEmulationAgentModule) reactContext().getNativeModule("NFCHostCardEmulationAgent")).getNfcFeatureStatus(promise());
        Object[] rejected = (Object[]) answers.get(0);
        assertEquals("NFC_NOT_AVAILABLE", rejected[0]);
        assertFalse(((WritableMap) rejected[1]).getBoolean("hardwareSupport"));
    }

    @Test
    public void unlockingServiceAnswersSelectWithTheStoredKey() {
        VirtualKeyBikeUnlockingService service = Robolectric.setupService(VirtualKeyBikeUnlockingService.class);
        // A SELECT command made of header 00 A4 04 00, length 07, the app's AID from resources and
        // a trailing 00. Before a key is stored, the service answers only 6F 00.
        byte[] select = PBSCApduMessage.hexStringToByteArray("00A4040007" + service.getString(R.string.nfc_vkbu_aid) + "00");
        assertArrayEquals(new byte[] {0x6F, 0x00}, service.processCommandApdu(select, null));

        ((NFCHostCardEmulationAgentModule) reactContext().getNativeModule("NFCHostCardEmulationAgent")).useVirtualKey("ABCD", promise());
        // After ABCD is stored, the reply is those two bytes followed by the 90 00 status word.
        assertArrayEquals(new byte[] {(byte) 0xAB, (byte) 0xCD, (byte) 0x90, 0x00}, service.processCommandApdu(select, null));
        // A different AID and a two-byte command both get 6F 00, even though a key is stored.
        byte[] wrongAid = PBSCApduMessage.hexStringToByteArray("00A4040007F0000000000000" + "00");
        assertArrayEquals(new byte[] {0x6F, 0x00}, service.processCommandApdu(wrongAid, null));
        assertArrayEquals(new byte[] {0x6F, 0x00}, service.processCommandApdu(new byte[] {0x00, (byte) 0xA4}, null));
    }

    @Test
    public void notificationMessagePostsOneNotificationThatOpensMainActivity() {
        BCNFirebaseMessagingService service = Robolectric.setupService(BCNFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // A data-only message carrying just a route posts nothing.
        Bundle data = new Bundle();
        data.putString("route", "12");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(manager).size());

        Bundle notification = new Bundle();
        // The gcm.n. keys give the RemoteMessage a notification part, and its body must become the
        // notification text.
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.body", "Estació plena");
        service.onMessageReceived(new RemoteMessage(notification));
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(service.getString(R.string.main_notification_channel_id), posted.getChannelId());
        assertEquals(service.getString(R.string.app_name), shadowOf(posted).getContentTitle());
        assertEquals("Estació plena", shadowOf(posted).getContentText());
        // The content intent is read from the PendingIntent shadow and must target MainActivity.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
