/*
 * Robolectric tests for the LwpStart live wallpaper's drawing. Each test shows the engine on a
 * TestSurface holder, advances the main looper in 16 ms frames and compares the drawn layers, read
 * as x, y and size triples by TestSurface.drawn, with expected values. layers builds n identical
 * triples, and defaultLayers applies the default theme's per-layer movement factors to one shared
 * x offset. Settings such as layoutID, asset, scroll, ejex and sensores go into the default shared
 * preferences before the engine reads them, and tilt is delivered through the shadow
 * SensorManager.
 */
package es.zalmedex.wallpaper.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.wallpaper.LwpStart;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LwpStartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * A new 400 x 400 holder for each test, since JUnit creates a fresh instance for every test
     * method.
     */
    private final SurfaceHolder holder = TestSurface.holder(400, 400);

    @Before
    public void freshProcess() {
        TestSurface.freshProcess();
    }

    private WallpaperService.Engine show() {
        return TestSurface.show(Robolectric.setupService(LwpStart.class), holder, 400, 400);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Each of n layers at (x, y), size wide. */
    private static float[] layers(int n, float x, float y, float size) {
        // Three floats per layer: x, y and size.
        float[] out = new float[3 * n];
        for (int i = 0; i < out.length; i += 3) {
            out[i] = x;
            out[i + 1] = y;
            out[i + 2] = size;
        }
        return out;
    }

    /** The default theme's four 1024 px layers on the 400 px surface, moved 0.9, 0.6, 0.3 and -0.2 times the x offset. */
    private static float[] defaultLayers(float offsetX) {
        // −312 centres a 1024 px layer on 400 px: (400 − 1024) / 2.
        float[] out = layers(4, -312, -312, 1024);
        float[] moves = {0.9f, 0.6f, 0.3f, -0.2f};
        // Only x moves; an offset of 100 puts layer 0 at −312 + 90 = −222 and layer 3 at −312 − 20
        // = −332.
        for (int i = 0; i < 4; i++)
            out[3 * i] += moves[i] * offsetX;
        return out;
    }

    private void tilt(float x) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Sends one accelerometer reading with tilt on x only, then runs one 16 ms frame so it is
        // drawn.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, 0, 0}).build());
        idle(16);
    }

    @Test
    public void defaultThemeDrawsEveryLayerEachFrameCoveringTheStillSurface() {
        // The layers are as large as the theme's texture size, 1024: they cover a 360 x 640 frame
        // and stay put while the phone does.
        SurfaceHolder tall = TestSurface.holder(360, 640);
        // Centred on 360 x 640: x = (360 − 1024) / 2 = −332 and y = (640 − 1024) / 2 = −192.
        TestSurface.show(Robolectric.setupService(LwpStart.class), tall, 360, 640);
        idle(400);
        assertArrayEquals(layers(4, -332, -192, 1024), TestSurface.drawn(tall, 4), 0.01f);
        // The canvas description gains lines as layers are drawn; 48 ms is three 16 ms frames,
        // each adding one line per layer, so 3 × 4 = 12.
        int lines = shadowOf(tall.lockCanvas()).getDescription().split("\n").length;
        idle(48);
        assertEquals(lines + 3 * 4, shadowOf(tall.lockCanvas()).getDescription().split("\n").length);
        // With no input, the positions are unchanged after those frames.
        assertArrayEquals(layers(4, -332, -192, 1024), TestSurface.drawn(tall, 4), 0.01f);
    }

    @Test
    public void downloadedThemeDrawsItsLayersFromStorage() throws Exception {
        TestSurface.theme("77", 600, "0.5", "-0.5");
        // asset false together with layoutID 77 selects the stored theme folder, as the drawn 600
        // px layers show.
        prefs.edit().putString("layoutID", "77").putBoolean("asset", false).commit();
        show();
        // The last two layers are centred: (400 − 600) / 2 = −100.
        assertArrayEquals(new float[]{-300, 100, 600, -100, -100, 600, -100, -100, 600}, TestSurface.drawn(holder, 3), 0.01f);
    }

    @Test
    public void unreadableThemeFallsBackToDefault() throws Exception {
        File dir = TestSurface.theme("55", 600, "0.5");
        // Opening a FileWriter truncates info.json to zero bytes, leaving the folder in place but
        // its description unreadable.
        new FileWriter(new File(dir, "info.json")).close();
        prefs.edit().putString("layoutID", "55").putBoolean("asset", false).commit();
        show();
        // The fallback draws the default theme's four layers, centred.
        assertArrayEquals(defaultLayers(0), TestSurface.drawn(holder, 4), 0.01f);
    }

    @Test
    public void frameShrinksToTheTextureSize() {
        // 1280 * 1.2 exceeds the default theme's texture size 1024: the frame is 1024/1280 * 0.8333 of
        // the surface, 479 x 853, so a 1024 px layer spans 1024/479 of the 720 px width.
        SurfaceHolder big = TestSurface.holder(720, 1280);
        TestSurface.show(Robolectric.setupService(LwpStart.class), big, 720, 1280);
        // The scaled layer is centred on x: (720 − 1539.21) / 2 ≈ −409.6.
        assertArrayEquals(layers(4, -409.6f, -128.3f, 1539.21f), TestSurface.drawn(big, 4), 0.01f);
    }

    @Test
    public void scrollSettingLetsHomeScreenOffsetsMoveTheCamera() {
        prefs.edit().putBoolean("scroll", true).commit();
        WallpaperService.Engine engine = show();
        // With scroll on, these offsets move every layer by the same 100 px, from −312 to −212,
        // rather than by the per-layer factors.
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -300, 0);
        idle(16);
        assertArrayEquals(layers(4, -212, -312, 1024), TestSurface.drawn(holder, 4), 0.01f);
        // The setting is read again at the next offset change: with scroll off, the layers stay
        // centred.
        prefs.edit().putBoolean("scroll", false).commit();
        engine.onOffsetsChanged(1f, 0, 0.25f, 0, -600, 0);
        idle(16);
        assertArrayEquals(defaultLayers(0), TestSurface.drawn(holder, 4), 0.01f);
    }

    @Test
    public void accelerometerMovesLayersUpToTheLimitAndCompassIgnoresIt() {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager has no accelerometer unless one is added, so it is added before
        // the engine looks for it.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Sensitivity 9: the x limit is (1024 - 400) / (11 - 9) = 312.
        prefs.edit().putInt("ejex", 9).commit();
        WallpaperService.Engine engine = show();
        // 400 ms of frames pass before the first tilt.
        idle(400);
        tilt(10);
        // A tilt of 10 gives 312 × 10 × 0.13 / 8 = 50.7, inside the limit, and defaultLayers then
        // scales it per layer.
        assertArrayEquals(defaultLayers(312 * 10 * 0.13f / 8), TestSurface.drawn(holder, 4), 0.01f);
        tilt(-1000);
        // A tilt of −1000 would go far past the limit, so the offset is held at −312.
        assertArrayEquals(defaultLayers(-312), TestSurface.drawn(holder, 4), 0.01f);

        // After choosing the compass setting and reporting a surface change, accelerometer tilt
        // moves nothing, even at 1000.
        prefs.edit().putString("sensores", context.getString(R.string.magne)).commit();
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 400, 400);
        idle(400);
        tilt(1000);
        assertArrayEquals(defaultLayers(0), TestSurface.drawn(holder, 4), 0.01f);
    }
}
