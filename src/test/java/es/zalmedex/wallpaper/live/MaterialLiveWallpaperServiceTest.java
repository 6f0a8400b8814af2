package es.zalmedex.wallpaper.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.wallpaper.extrawallpaper.gif.MaterialLiveWallpaperService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifMovie.class)
public class MaterialLiveWallpaperServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A downloaded GIF wallpaper as DownloadService stores it, chosen as layoutID. */
    private void gif(String id, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "gif", new File(TestSurface.folder(id), "0.gif"));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("layoutID", id).commit();
    }

    private static String[] drawn(SurfaceHolder holder) {
        return shadowOf(holder.lockCanvas()).getDescription().split("\n");
    }

    @Test
    public void drawsTheGifScaledToTheSurfaceFrameByFrameAndReloadsItWhenChanged() throws Exception {
        gif("g1", 100, 50);
        SurfaceHolder holder = TestSurface.holder(400, 400);
        TestSurface.show(Robolectric.setupService(MaterialLiveWallpaperService.class), holder, 400, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        String[] lines = drawn(holder);
        // The surface's line, then a frame now and one every 20 ms.
        assertEquals(1 + 3, lines.length);
        assertTrue(lines[3], lines[3].endsWith("/g1/0.gif scaled by (4.0,8.0)"));

        TestSurface.openMainActivityWhile(MaterialLiveWallpaperService.class);
        gif("g2", 200, 100);
        MainActivity.setGifWallpaper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        lines = drawn(holder);
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].endsWith("/g2/0.gif scaled by (2.0,4.0)"));
    }
}
