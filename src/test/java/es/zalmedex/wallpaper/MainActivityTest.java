package es.zalmedex.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.luseen.spacenavigation.SpaceNavigationView;

import es.zalmedex.wallpaper.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchShowsToolbarPagerAndNavigation() {
        TestServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull((Toolbar) activity.findViewById(R.id.toolbar));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull((SpaceNavigationView) activity.findViewById(R.id.navigation));
        // The first page (3D) lists the server's first page of wallpapers.
        final RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recycler_view);
        assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20));
    }
}
