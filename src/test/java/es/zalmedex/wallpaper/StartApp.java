/*
 * Launches MainActivity, waits until its window has finished layout and shows the text Montaña,
 * then lays the window out at 480 by 800. It prints every visible text in view order and draws the
 * window into a bitmap saved as a PNG.
 */
package es.zalmedex.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.zalmedex.wallpaper.activitys.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the server stand-in, then MainActivity as the launcher opens it. Prints
 * the texts on the screen and writes target/screen.png (painted only in Robolectric's native
 * graphics mode, -Drobolectric.graphicsMode=NATIVE). Run with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = TestApp.launch();
        View root = activity.getWindow().getDecorView();
        // The result of await is ignored, so the test goes on to print and draw even if the text
        // never appears.
        TestServer.await(() -> false == root.isLayoutRequested() && texts(root, new StringBuilder()).indexOf("Montaña") >= 0);
        // Fixed exact sizes give the same 480 by 800 layout on any host.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println(texts(root, new StringBuilder()));
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // try-with-resources closes the file even if compress throws; the target directory must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first walk in child order: a view that is not VISIBLE is skipped with all its
     * children, and empty TextViews add nothing; buttons and other TextView subclasses count too.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
