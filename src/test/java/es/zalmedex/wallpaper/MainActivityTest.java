package es.zalmedex.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull((Toolbar) activity.findViewById(R.id.toolbar));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertNotNull((SpaceNavigationView) activity.findViewById(R.id.navigation));
    }
}
