/*
 * Replaces Movie's native GIF decoding with Robolectric's BitmapFactory. decodeFile stores the
 * decoded bitmap in the shadow of a new Movie, and width, height and draw all read that one
 * bitmap.
 */
package es.zalmedex.wallpaper.live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: Android decodes GIFs natively, which Robolectric lacks. Here a movie is its first
 * frame, decoded by Robolectric's BitmapFactory; its duration stays 0, as for a one-frame GIF.
 */
@Implements(Movie.class)
public class ShadowGifMovie {
    private Bitmap frame;

    @Implementation
    protected static Movie decodeFile(String pathName) {
        // Robolectric's BitmapFactory makes up a bitmap for a missing file; Android decodes none.
        Bitmap frame = new File(pathName).exists() ? BitmapFactory.decodeFile(pathName) : null;
        // A missing or undecodable file yields null, which the wallpaper must cope with.
        if (frame == null)
            return null;
        // The Movie is built reflectively through its constructor taking a long; Shadow.extract
        // then reaches this class's instance for it, so the frame can be attached.
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
        ((ShadowGifMovie) Shadow.extract(movie)).frame = frame;
        return movie;
    }

    @Implementation
    protected int width() {
        return frame.getWidth();
    }

    @Implementation
    protected int height() {
        return frame.getHeight();
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        // The draw is recorded in the canvas shadow's description, which the tests read for the
        // file path and scale.
        canvas.drawBitmap(frame, x, y, null);
    }
}
