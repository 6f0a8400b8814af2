/*
 * Sets up the app for Robolectric and holds the steps the tests share. open() and launch() build
 * MainActivity and keep its controller in shown. signIn() works the profile page, answers the
 * sign-in screen, then polls TestServer.await until the page shows the result. reset() closes that
 * activity and restores the app's statics. Tests call reset() before and after each test, and
 * launch() before signIn().
 */
package es.zalmedex.wallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.google.firebase.auth.FirebaseAuth;

import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.otros.TokenPurchaseDialog;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: Fresco's SoLoader has no native library folder here, and
 * the VM names itself as Android's does, so Retrofit hands its callbacks to the main thread.
 * Its statics open the app for the tests, sign in as the user would, and start over as a new
 * process would.
 */
public class TestApp extends AppControler {
    /**
     * Controller from the last open(), or null when none is open. A second open() replaces it
     * without closing the first, so reset() closes only the newest.
     */
    private static ActivityController<MainActivity> shown;

    @Override
    public void onCreate() {
        // Both are set before super.onCreate(), so they are in place when the app's own start-up
        // runs.
        System.setProperty("java.vm.name", "Dalvik");
        SoLoader.setInTestMode();
        super.onCreate();
    }

    /** Opens MainActivity as the launcher does; reset() closes it. */
    public static MainActivity open() {
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        return shown.get();
    }

    /** Starts the server stand-in, then opens MainActivity. */
    public static MainActivity launch() {
        TestServer.start();
        return open();
    }

    /** Taps a sign-in button of the profile page and answers the sign-in screen with this identity. */
    public static View signIn(MainActivity activity, int button, String name) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        View root = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        // These properties exist only while the click runs. Spaces become dots for the email, so
        // "Like Tester" gives "Like.Tester" before the domain.
        System.setProperty("signin.name", name);
        System.setProperty("signin.email", name.replace(' ', '.') + "@test.example");
        root.findViewById(button).performClick();
        System.clearProperty("signin.name");
        System.clearProperty("signin.email");
        // The click started the sign-in screen for a result; its own intent is handed back as the
        // result data with RESULT_OK.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        final TextView label = (TextView) root.findViewById(R.id.nombreUsuario);
        // Also waits for lastLayoutId to read "10", the figure the token counter shows after
        // sign-in. The test fails if neither holds within 20 s.
        assertTrue(TestServer.await(() -> name.equals(label.getText().toString()) && "10".equals(MainActivity.lastLayoutId)));
        return root;
    }

    /** A file or folder under the theme folder the app keeps its wallpapers in. */
    public static File theme(String path) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/es.zalmedex.wallpaper/themes/" + path);
    }

    /** The text of the app's last CustomToast, null before any. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** Closes the screen open() opened (its pages leave EventBus) and clears what the app keeps in statics. */
    public static void reset() {
        if (shown != null)
            shown.pause().stop().destroy();
        shown = null;
        // Nulls FirebaseAuth's private "user" field and FirebaseAuthHelper's copy of the user, so
        // the next test starts signed out.
        ReflectionHelpers.setField(FirebaseAuth.getInstance(), "user", null);
        FirebaseAuthHelper.currentUser = null;
        MainActivity.preferencesCache = null;
        MainActivity.lastLayoutId = "0";
        MainActivity.broadcastType = "wallpaper";
        TokenPurchaseDialog.billingClient = null;
    }
}
