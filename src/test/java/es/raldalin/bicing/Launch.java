/*
 * Boots an activity under Robolectric with native graphics, waits about two seconds of real and
 * looper time per screen, then prints that screen and any showing dialog. It follows each
 * explicitly started activity by building it with the same intent, for at most four screens.
 * Finally it draws the last root into a bitmap written as PNG; when a dialog was showing, that
 * root is the dialog's window.
 */
package es.raldalin.bicing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * Start runner: mvn -B test -Dtest=Launch -Dlaunch=<activity class> -Dsurefire.failIfNoSpecifiedTests=false
 * (optional -Dqualifiers=..., e.g. large-land for a tablet). Starts the server stand-in (and points
 * http.proxyHost/http.proxyPort at it), launches the activity, follows the activities it starts (a few
 * hops), prints the visible texts of each screen and saves the last one as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        StandInServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.PORT));
        String qualifiers = System.getProperty("qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) {
            // Qualifiers are applied before the activity is built, so its resources are resolved
            // for them.
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // Defaults to SplashActivity; asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> start = Class.forName(System.getProperty("launch", "es.raldalin.bicing.ui.SplashActivity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start).setup().get();
        View root;
        for (int hop = 0; ; hop++) {
            // Twenty rounds of a 100 ms real sleep plus 100 ms of looper time let background
            // requests answer and let timed posts of up to about 2 seconds fire.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            // Implicit intents have no component, so their action is printed instead.
            System.out.println("== " + activity.getClass().getName() + (started != null ? " -> started " + (started.getComponent() != null ? started.getComponent().getClassName() : started.getAction()) : ""));
            root = activity.getWindow().getDecorView();
            print(root, "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog replaces the activity's decor view as the root that is drawn.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "  ");
                root = dialog.getWindow().getDecorView();
            }
            // Stops when nothing was started, when the intent is implicit, or after hop 3, so at
            // most four screens are visited.
            if (started == null || started.getComponent() == null || hop == 3) {
                break;
            }
            // Follow the started screen as a device would.
            activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        }
        // Bitmap.createBitmap rejects a zero size, so a root that was never laid out still yields
        // a 1 by 1 image.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StandInServer.stop();
        System.clearProperty("http.proxyHost");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view hides its whole subtree, so the recursion stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children reuse the same indent, so the output is a flat list of texts in layout
                // order.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
