/*
 * Drives MainActivity's profile tab through Robolectric, with TestApp launching and signing in
 * against TestServer. It covers Google and Facebook sign-in, likes posted from the list that then
 * appear among the profile's favourites, and the stored-wallpaper list. That list must apply each
 * folder through the matching live wallpaper and delete it on request. launch and child are also
 * used by PurchaseTest.
 */
package es.zalmedex.wallpaper.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.TestApp;
import es.zalmedex.wallpaper.TestServer;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.fragments.UserProfileFragment;
import es.zalmedex.wallpaper.fragments2.StoredWallpapersFragment;
import es.zalmedex.wallpaper.fragments2.TopWallpapersFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @After
    public void reset() {
        // Clears the app's state after each test so that it does not carry into the next one.
        TestApp.reset();
    }

    /**
     * Returns the first fragment of the given type, or null. Callers dereference the result at
     * once, so a missing fragment shows up as a NullPointerException.
     */
    static <T> T child(Iterable<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments)
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Launches the app on this tab. */
    public static MainActivity launch(int tab) {
        MainActivity activity = TestApp.launch();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
        shadowOf(activity).clearNextStartedActivities(); // the permission request
        return activity;
    }

    @Test
    public void googleSignInLoadsProfileLikesAndTabs() {
        MainActivity activity = launch(2);
        View root = child(activity.getSupportFragmentManager().getFragments(), UserProfileFragment.class).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.loginbtn).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_button).getVisibility());
        // Signs in by tapping the given button with the given display name.
        TestApp.signIn(activity, R.id.loginbtn, "Ana Test");
        assertEquals(View.INVISIBLE, root.findViewById(R.id.loginbtn).getVisibility());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The toolbar's hotlist counter reads 10 once the profile has loaded.
        assertEquals("10", ((TextView) toolbar.findViewById(R.id.hotlist_hot)).getText().toString());
        // Signed in, the lists' like buttons post likes; the profile's favourites then show them.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.like).performClick();
        // Liking completes asynchronously; await polls until the cache holds the one like.
        assertTrue(TestServer.await(() -> MainActivity.preferencesCache.size() == 1));
        for (File f : activity.getCacheDir().listFiles())
            f.delete(); // the app keeps API answers for 10 s: let them expire
        pager.setCurrentItem(2);
        UserProfileFragment profile = child(activity.getSupportFragmentManager().getFragments(), UserProfileFragment.class);
        final RecyclerView favourites = (RecyclerView) child(profile.getChildFragmentManager().getFragments(),
                TopWallpapersFragment.class).getView().findViewById(R.id.recycler_view);
        // Favourites load asynchronously, and the adapter stays null until they arrive.
        assertTrue(TestServer.await(() -> favourites.getAdapter() != null && favourites.getAdapter().getItemCount() == 1));
    }

    @Test
    public void facebookSignInLoadsProfile() {
        View root = TestApp.signIn(launch(2), R.id.login_button, "Bea Test");
        assertEquals(View.INVISIBLE, root.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void storedWallpapersListedByFolderTypeAppliedAndDeleted() throws Exception {
        // TestApp.theme("") is the themes root that holds every wallpaper folder.
        File themes = TestApp.theme("");
        File jpg = new File("src/main/assets/themes/0/00.jpg");
        // Every folder gets a thumbnail, but "broken" has no content file, which is why only three
        // items are listed.
        for (String d : new String[]{"gif", "video", "theme", "broken"}) {
            new File(themes, d).mkdirs();
            Files.copy(jpg.toPath(), new File(themes, d + "/thumb.jpg").toPath());
        }
        // A single byte is enough here, because the file only needs to exist to be listed and
        // applied.
        Files.write(new File(themes, "gif/0.gif").toPath(), new byte[1]);
        Files.write(new File(themes, "video/0.mp4").toPath(), new byte[1]);
        Files.copy(jpg.toPath(), new File(themes, "theme/00.jpg").toPath());
        // A 3D theme is recognised by its info.json, which names one layer, 00.jpg, with move 0.5.
        Files.write(new File(themes, "theme/info.json").toPath(), "{\"name\":\"T\",\"images\":[{\"img\":\"00.jpg\",\"move\":\"0.5\"}]}".getBytes());
        MainActivity activity = launch(2);
        UserProfileFragment profile = child(activity.getSupportFragmentManager().getFragments(), UserProfileFragment.class);
        RecyclerView list = (RecyclerView) child(profile.getChildFragmentManager().getFragments(),
                StoredWallpapersFragment.class).getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(3, adapter.getItemCount());
        // A tap applies each by its type: the gif, video or 3D live wallpaper of that folder.
        Map<String, String> applied = new HashMap<>();
        RecyclerView.ViewHolder theme = null;
        for (int i = 0; i < 3; i++) {
            // A holder is created and bound for each position directly, rather than relying on the
            // rows that happened to be laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            holder.itemView.findViewById(R.id.wallpaperPreview).performClick();
            // The tap starts the live-wallpaper chooser asynchronously.
            assertTrue(TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
            // The tap has stored the folder in layoutID. getNextStartedActivity consumes the
            // started intent, so the next pass waits for a new one.
            String id = PreferenceManager.getDefaultSharedPreferences(activity).getString("layoutID", null);
            applied.put(id, ((ComponentName) shadowOf(activity).getNextStartedActivity()
                    .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getShortClassName());
            if (id.equals("theme")) theme = holder;
        }
        assertEquals(".wallpaper.extrawallpaper.gif.MaterialLiveWallpaperService", applied.get("gif"));
        assertEquals(".wallpaper.extrawallpaper.video.VideoWallpaper", applied.get("video"));
        assertEquals(".wallpaper.LwpStart", applied.get("theme"));
        // Deletes the theme row; -1 is DialogInterface.BUTTON_POSITIVE, which confirms the dialog.
        theme.itemView.findViewById(R.id.eliminar).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        TestServer.await(() -> true);
        assertFalse(new File(themes, "theme").exists());
        // The deleted folder also leaves the list, which goes from 3 items to 2.
        assertEquals(2, adapter.getItemCount());
    }
}
