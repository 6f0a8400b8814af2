/*
 * Robolectric tests that start MainActivity through TestApp.launch and use TestServer.await to
 * poll until a condition holds or give up. Preferences, the recorded topic set and the shadows of
 * the activity and package manager are set or cleared before launch and read afterwards. The tests
 * cover the theme colour from preferences, topic subscription on the first run only, the three
 * pages and the first page's loaded list, navigation clicks, repeated storage permission requests,
 * and badge counts raised by the actualizar_menu broadcast.
 */
package es.zalmedex.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.luseen.spacenavigation.SpaceNavigationView;

import es.zalmedex.wallpaper.activitys.CreateActivity;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.activitys.OpcionesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchShowsToolbarPagerAndNavigation() {
        // Written with commit before launch, so the value is on disk when the activity reads it
        // during creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("colorapp", 0xff009688).commit();
        Set<String> topics = com.google.firebase.messaging.FirebaseMessaging.getInstance().topics;
        // Cleared first so only this launch's subscriptions are counted.
        topics.clear();
        MainActivity activity = TestApp.launch();
        assertEquals(0xff009688, ((ColorDrawable) ((Toolbar) activity.findViewById(R.id.toolbar)).getBackground()).getColor());
        assertEquals(0xff009688, ((ColorDrawable) activity.findViewById(R.id.navigation).getBackground()).getColor());
        // The first run subscribes to the two topics, later runs do not.
        assertTrue(topics.contains("menuNew") && topics.contains("Notificaciones"));
        topics.clear();
        // The second activity runs its whole lifecycle with the same preferences and must add no
        // topic.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(topics.isEmpty());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull((SpaceNavigationView) activity.findViewById(R.id.navigation));
        // The first page (3D) lists the server's first page of wallpapers.
        final RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recycler_view);
        // assertTrue fails if await gives up before the adapter exists and holds 20 items.
        assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20));
    }

    @Test
    public void navigationMovesThePagerAndOpensCreateAndSettings() {
        MainActivity activity = TestApp.launch();
        SpaceNavigationView navigation = (SpaceNavigationView) activity.findViewById(R.id.navigation);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        navigation.getChildAt(1).performClick(); // Comunidad
        assertEquals(1, pager.getCurrentItem());
        navigation.getChildAt(2).performClick(); // centre button
        assertEquals(CreateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        navigation.getChildAt(4).performClick(); // Ajustes
        assertEquals(OpcionesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Starting the other activities leaves the pager on page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void storageDeniedIsAskedForAgainOnlyWhileTheSystemMayAsk() {
        MainActivity activity = TestApp.launch();
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The first pass answers the launch's request as denied while a rationale may be shown,
        // which must make the activity ask again; the second answers that request as denied with
        // no rationale.
        for (boolean mayAsk : new boolean[] {true, false}) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, mayAsk);
            // The permission request shows up as an activity started for result, and the reply
            // carries the names and results in the system's request-permissions extras.
            Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {storage})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
        }
        // "Never ask again": the system answers denied at once, so asking again would never end.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void actualizarMenuBroadcastAddsOneToTheBadgeOfItsList() {
        MainActivity activity = TestApp.launch();
        SpaceNavigationView navigation = (SpaceNavigationView) activity.findViewById(R.id.navigation);
        // wallpaper twice and oficialwallpaper once give badge 1 a count of 2 and badge 0 a count
        // of 1; videowallpaper leaves the three checked badges as they are.
        for (String tipo : new String[] {"wallpaper", "wallpaper", "oficialwallpaper", "videowallpaper"})
            activity.sendBroadcast(new Intent("actualizar_menu").putExtra("tipo", tipo));
        // Broadcasts are delivered on the main looper, so it is idled before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, navigation.getBadgeCountAtIndex(0));
        assertEquals(2, navigation.getBadgeCountAtIndex(1));
        assertEquals(0, navigation.getBadgeCountAtIndex(2));
    }
}
