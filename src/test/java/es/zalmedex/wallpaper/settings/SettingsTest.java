/*
 * Robolectric tests of the settings screen that tap preferences by key as a user would. Each test
 * gets a new OpcionesActivity, taken through its full start-up in field initializers, and the
 * PreferenceFragment placed in android.R.id.content. tap clicks a preference and idles the main
 * looper, so dialogs, toasts and started activities exist before the checks. choose then picks a
 * row in the list dialog that tap opened. The tests cover summaries, the share chooser, the
 * restore toast, the notification topic toggle and the switch to the dark theme, and close tears
 * the activity down after every test.
 */
package es.zalmedex.wallpaper.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.google.firebase.messaging.FirebaseMessaging;

import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.TestApp;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.activitys.OpcionesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit makes a new test object for each test method, so these initializers build and start a
     * fresh activity every time, with no state carried between tests.
     */
    ActivityController<OpcionesActivity> shown = Robolectric.buildActivity(OpcionesActivity.class).setup();
    OpcionesActivity activity = shown.get();
    /**
     * The settings fragment is looked up in the activity's content view. If it is placed anywhere
     * else this is null, and the first findPreference call throws.
     */
    PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

    @After
    public void close() {
        shown.pause().stop().destroy(); // releases the billing client
    }

    Preference tap(String key) {
        Preference p = settings.findPreference(key);
        // The click goes through the preference's own handling with its PreferenceScreen, the same
        // path a tap in the list takes.
        p.performClick(settings.getPreferenceScreen());
        // Work that the click posts to the main looper, such as showing a dialog or starting an
        // activity, has run once this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    /** Taps the list preference and picks entry i in its dialog. */
    Preference choose(String key, int i) {
        Preference p = tap(key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    @Test
    public void summariesFollowTheChoice() {
        // These are the summaries before any choice is made. They are checked first because the
        // choices below change them.
        assertEquals("Cambiar el wallpaper: Cada hora", settings.findPreference("timechangewallpaper").getSummary());
        assertEquals("Acelerómetro", settings.findPreference("sensores").getSummary());
        // Picking row 0 of the interval list must rewrite the summary to that row's text; row 1 of
        // the sensor list gives "Magnetómetro".
        assertEquals("Cada 15 minutos", choose("timechangewallpaper", 0).getSummary());
        assertEquals("Magnetómetro", choose("sensores", 1).getSummary());
    }

    @Test
    public void shareRestoreNotificationsAndDarkTheme() {
        tap("compartir");
        // The started activity is a chooser, and the SEND intent being shared sits inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Prueba estos wallpapers 3D: https://play.google.com/store/apps/details?id=es.zalmedex.wallpaper",
                send.getStringExtra(Intent.EXTRA_TEXT));
        tap("restaurar");
        // The billing processor in this test setup owns no purchase unless a test adds one, so the
        // restore tap is expected to show the nothing-to-restore message.
        assertEquals(activity.getString(R.string.compra_no_restaua), TestApp.toast());
        // The first tap must leave the "Notificaciones" topic out of the subscribed set, and the
        // second tap must put it back.
        tap("notificacion");
        assertFalse(FirebaseMessaging.getInstance().topics.contains("Notificaciones"));
        tap("notificacion");
        assertTrue(FirebaseMessaging.getInstance().topics.contains("Notificaciones"));
        tap("dark");
        // Choosing the dark theme is expected to finish the settings screen and start
        // MainActivity. That intent is then used to build the activity whose theme is checked.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        ActivityController<MainActivity> dark = Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(R.style.AppThemeDark, dark.get().getThemeResId());
        // The extra activity built here is torn down by the test itself, because close only
        // handles the settings activity.
        dark.pause().stop().destroy();
    }
}
