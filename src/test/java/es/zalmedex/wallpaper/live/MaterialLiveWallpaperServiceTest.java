/*
 * Checks that the GIF live wallpaper draws the chosen downloaded GIF stretched over its whole
 * surface, redraws it every 20 ms, and switches to a newly chosen GIF. Each test writes a blank
 * GIF into the folder TestSurface gives and names it in the layoutID preference. It then shows an
 * engine on a bitmap-backed surface, advances the main looper and reads the canvas's drawing
 * description back line by line. ShadowGifMovie does the GIF decoding, so each draw line ends with
 * the file's path and the scale applied.
 */
package es.zalmedex.wallpaper.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.wallpaper.extrawallpaper.gif.MaterialLiveWallpaperService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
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
        // The GIF is blank because only its size matters: the asserted scale is the surface size
        // divided by the GIF size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "gif", new File(TestSurface.folder(id), "0.gif"));
        // commit writes synchronously, so the preference is in place before the service reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("layoutID", id).commit();
    }

    private static String[] drawn(SurfaceHolder holder) {
        // A TestSurface holder hands out the same canvas on every lock, so its description holds
        // every draw so far, one per line.
        return shadowOf(holder.lockCanvas()).getDescription().split("\n");
    }

    @Test
    public void drawsTheGifScaledToTheSurfaceFrameByFrameAndReloadsItWhenChanged() throws Exception {
        gif("g1", 100, 50);
        SurfaceHolder holder = TestSurface.holder(400, 400);
        TestSurface.show(Robolectric.setupService(MaterialLiveWallpaperService.class), holder, 400, 400);
        // 40 ms of looper time gives draws at 0, 20 and 40 ms, so three frame lines follow the
        // surface's own line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        String[] lines = drawn(holder);
        // The surface's line, then a frame now and one every 20 ms.
        assertEquals(1 + 3, lines.length);
        // 400/100 = 4.0 across and 400/50 = 8.0 down: the GIF is stretched to the frame without
        // keeping its aspect ratio.
        assertTrue(lines[3], lines[3].endsWith("/g1/0.gif scaled by (4.0,8.0)"));

        // Registers the service as running, so MainActivity finds it when setGifWallpaper is
        // called.
        TestSurface.openMainActivityWhile(MaterialLiveWallpaperService.class);
        gif("g2", 200, 100);
        MainActivity.setGifWallpaper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        lines = drawn(holder);
        // 400/200 = 2.0 and 400/100 = 4.0, so the newest draw comes from the new file.
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].endsWith("/g2/0.gif scaled by (2.0,4.0)"));
    }

    @Test
    public void gifChosenAfterAMissingOneIsDrawn() throws Exception {
        // No folder exists for "gone", so ShadowGifMovie returns no movie when the engine starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("layoutID", "gone").commit();
        // The host's surface: a canvas is handed out again only once the last one was posted.
        SurfaceHolder surface = TestSurface.holder(400, 400);
        // Counts locks since the last post; a second lock without a post gets null, as from the
        // host.
        int[] locked = {0};
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
            if (method.getName().equals("lockCanvas") && locked[0]++ > 0)
                return null;
            if (method.getName().equals("unlockCanvasAndPost"))
                locked[0] = 0;
            // Every other call goes to the bitmap-backed surface, so the draws are read from
            // surface rather than through the proxy.
            return method.invoke(surface, args);
        });
        WallpaperService.Engine engine = TestSurface.show(Robolectric.setupService(MaterialLiveWallpaperService.class), holder, 400, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        gif("g1", 100, 50);
        // After the new path is announced, hiding and showing the engine must lead to a draw of
        // that file.
        MaterialLiveWallpaperService.notifyGifChanged(context, TestSurface.folder("g1") + "/0.gif");
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The surface is read directly so that the proxy's lock counter does not hand back null.
        String[] lines = drawn(surface);
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].endsWith("/g1/0.gif scaled by (4.0,8.0)"));
    }
}
