/*
 * Robolectric tests for automatic theme rotation. Switching the autochange setting on in
 * OpcionesActivity schedules a repeating AlarmManager alarm whose PendingIntent starts
 * ServiceChange, and a boot broadcast reschedules it only when the setting is on. Each
 * ServiceChange run moves the layoutID preference to the next theme folder. change runs that
 * service once and reads the preference back, and assertChangesEvery inspects the next scheduled
 * alarm. Theme folders and the live wallpaper surface come from TestSurface, and each test begins
 * with TestSurface.freshProcess.
 */
package es.zalmedex.wallpaper.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import es.zalmedex.wallpaper.activitys.OpcionesActivity;
import es.zalmedex.wallpaper.wallpaper.LwpStart;
import es.zalmedex.wallpaper.wallpaper.serviceChange.ServiceChange;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AutoChangeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences hold the values the service and the boot receiver read:
     * autochange, timechangewallpaper and layoutID.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void freshProcess() {
        TestSurface.freshProcess();
        // The theme reload's background work runs at once, its result on the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The alarm starts ServiceChange; returns the theme it moved to. */
    private String change() {
        // A new service instance for each call, given a single start command; idling lets its
        // posted work, including the wallpaper's theme reload, finish before the preference is
        // read.
        Robolectric.buildService(ServiceChange.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty string means no theme id was stored.
        return prefs.getString("layoutID", "");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private void assertChangesEvery(long ms) {
        // Only the next alarm is checked: its repeat interval in milliseconds, and that its saved
        // intent targets ServiceChange.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(ms, alarm.getIntervalMs());
        assertEquals(ServiceChange.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void autoChangeSettingSchedulesServiceChangeFollowsTheIntervalAndSwitchingOffCancelsIt() {
        OpcionesActivity activity = Robolectric.buildActivity(OpcionesActivity.class).setup().get();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        Preference autoChange = settings.findPreference("autochange");
        // The click switches autochange on; with no interval chosen yet the alarm repeats every
        // 3600 s, one hour.
        autoChange.performClick(settings.getPreferenceScreen());
        assertChangesEvery(3600 * 1000);
        // A new interval while it is on: the alarm takes the chosen one (entry 0, 15 minutes).
        settings.findPreference("timechangewallpaper").performClick(settings.getPreferenceScreen());
        // The interval preference opens its list dialog after idling; item 0 is then picked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The new choice takes effect while autochange stays on: 900 s, 15 minutes, in
        // milliseconds.
        assertChangesEvery(900 * 1000);
        autoChange.performClick(settings.getPreferenceScreen());
        // A second click switches autochange off, and no alarm of any kind remains.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootReschedulesOnlyWhenAutoChangeIsOn() {
        // With default settings autochange is off, so the boot broadcast schedules nothing.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // commit writes synchronously, so the receiver sees both values; the interval is stored as
        // a string of seconds, and 900 becomes 900 000 ms.
        prefs.edit().putBoolean("autochange", true).putString("timechangewallpaper", "900").commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertChangesEvery(900 * 1000);
    }

    @Test
    public void serviceChangeShowsTheNextThemeOnTheRunningWallpaper() throws Exception {
        SurfaceHolder holder = TestSurface.holder(400, 400);
        WallpaperService.Engine engine = TestSurface.show(Robolectric.setupService(LwpStart.class), holder, 400, 400);
        // Theme 77 has 600 px layers on the 400 px surface and is the only folder created, so
        // change must move to it.
        TestSurface.theme("77", 600, "0.5", "-0.5");
        assertEquals("77", change());
        // Hiding and showing the engine, then one 16 ms frame, makes it draw with the theme the
        // service just stored.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // Two 600 px layers centred on 400 px: (400 − 600) / 2 = −100 for both x and y.
        assertArrayEquals(new float[]{-100, -100, 600, -100, -100, 600}, TestSurface.drawn(holder, 2), 0.01f);
    }

    @Test
    public void nextThemeSkipsInvalidFoldersAndWraps() throws Exception {
        File themes = TestSurface.theme("a", 8, "0.5").getParentFile();
        TestSurface.theme("b", 8, "0.5");
        TestSurface.theme("c", 8, "0.5");
        // The expected order comes from listFiles rather than from the names, so it follows
        // whatever order the file system returns.
        File[] order = themes.listFiles();
        // A GIF's or video's folder holds no info.json.
        new File(order[1], "info.json").delete();
        // From order[0], the next folder, order[1], has no info.json and is skipped.
        prefs.edit().putString("layoutID", order[0].getName()).commit();
        assertEquals(order[2].getName(), change());
        // From the last folder the rotation wraps to the first.
        assertEquals(order[0].getName(), change());
        prefs.edit().putString("layoutID", "deleted").commit();
        // An id with no matching folder restarts from the first valid one.
        assertEquals(order[0].getName(), change());
    }

    @Test
    public void plainFilesAmongThemesDoNotStopTheRotation() throws Exception {
        File themes = TestSurface.folder("a").getParentFile();
        // Plain files are created before and after the theme folders, so they may fall anywhere in
        // the listing.
        new File(themes, "x.txt").createNewFile();
        TestSurface.theme("a", 8, "0.5");
        TestSurface.theme("b", 8, "0.5");
        TestSurface.theme("c", 8, "0.5");
        new File(themes, "y.txt").createNewFile();
        // Only directories count in the expected order; the text files must be passed over without
        // stopping the rotation.
        File[] order = themes.listFiles(File::isDirectory);
        prefs.edit().putString("layoutID", order[0].getName()).commit();
        assertEquals(order[1].getName(), change());
        assertEquals(order[2].getName(), change());
        assertEquals(order[0].getName(), change());
    }
}
