/*
 * Plays the system's side for the live wallpaper tests. It supplies a surface proxy backed by a
 * bitmap canvas and the engine lifecycle calls a host makes. It also parses what was drawn, fakes
 * a running service, resets the app's statics and lays out downloaded wallpapers on disk as the
 * app expects them.
 */
package es.zalmedex.wallpaper.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import es.zalmedex.wallpaper.TestApp;
import es.zalmedex.wallpaper.wallpaper.render.config.ThemeLoader;
import es.zalmedex.wallpaper.wallpaper.util.WallpaperStorage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The host's part: the system's side of a live wallpaper and of the app's process and storage. */
final class TestSurface {
    private TestSurface() {
    }

    /** A surface whose canvas draws on a bitmap. */
    static SurfaceHolder holder(int width, int height) {
        // One canvas serves the holder's whole life, so every lockCanvas returns it and its
        // description accumulates all draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        // Other methods return false if they return boolean and null otherwise, so callbacks and
        // unlockCanvasAndPost do nothing; a method returning another primitive would fail when
        // null is unboxed.
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas
                        : method.getName().equals("getSurfaceFrame") ? new Rect(0, 0, width, height)
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
    }

    /** Creates an engine of the service and shows it on the holder's surface. */
    static WallpaperService.Engine show(WallpaperService service, SurfaceHolder holder, int width, int height) {
        // Calls are made in the order a host uses: create, surface created, surface sized, then
        // visible.
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** Left edge, top edge and width of each of the last n bitmaps drawn on the holder's canvas. */
    static float[] drawn(SurfaceHolder holder, int n) {
        String[] lines = shadowOf(holder.lockCanvas()).getDescription().split("\n");
        float[] out = new float[3 * n];
        for (int i = 0; i < n; i++) {
            Matcher m = Pattern.compile("at \\((.+),(.+)\\) with height=.+ and width=(.+)").matcher(lines[lines.length - n + i]);
            m.find();
            for (int k = 0; k < 3; k++)
                out[3 * i + k] = Float.parseFloat(m.group(k + 1));
        }
        return out;
    }

    /** MainActivity opened while the wallpaper service runs. */
    static void openMainActivityWhile(Class<?> service) {
        TestApp.launch();
        // The service becomes the only entry in the ActivityManager shadow's running services, so
        // code that lists running services finds it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
    }

    /** A new process: the app's statics start over. */
    static void freshProcess() {
        // Puts these statics back to their starting values, as a new process would.
        ReflectionHelpers.setStaticField(ThemeLoader.class, "themeLoaded", false);
        ReflectionHelpers.setStaticField(WallpaperStorage.class, "maxWidth", 0);
        ReflectionHelpers.setStaticField(WallpaperStorage.class, "maxHeight", 0);
    }

    /** The folder DownloadService stores wallpaper id in. */
    static File folder(String id) {
        File dir = TestApp.theme(id);
        // mkdirs creates the folder and its parents and does nothing if they already exist.
        dir.mkdirs();
        return dir;
    }

    /** A downloaded 3D theme laid out as DownloadService stores it: info.json, square PNG layers, thumb.jpg. */
    static File theme(String id, int size, String... moves) throws IOException {
        File dir = folder(id);
        StringBuilder json = new StringBuilder("{\"name\":\"" + id + "\",\"images\":[");
        for (int i = 0; i < moves.length; i++) {
            // Layer i is named "0" + i + ".png". For moves "0.5" and "1" the result is
            // {"name":"id","images":[{"img":"00.png","move":"0.5"},{"img":"01.png","move":"1"}]}.
            // The id is inserted without escaping.
            json.append(i == 0 ? "" : ",").append("{\"img\":\"0").append(i).append(".png\",\"move\":\"").append(moves[i]).append("\"}");
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "0" + i + ".png"));
        }
        try (FileWriter out = new FileWriter(new File(dir, "info.json"))) {
            out.write(json + "]}");
        }
        // The thumbnail is half the layer size, for example 100×100 for size 200.
        ImageIO.write(new BufferedImage(size / 2, size / 2, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "thumb.jpg"));
        return dir;
    }
}
