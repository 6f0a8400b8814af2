// Stand-in for the libGDX engine: sprite batch. Draws textures onto the frame's surface canvas,
// mapping world rectangles through the projection (world to -1..1) and the GL viewport (y up).
package com.badlogic.gdx.graphics.g2d;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

public class SpriteBatch {
    /** {x scale, y scale, x shift, y shift}; starts as the surface in pixels, origin bottom-left. */
    private final float[] projection = {2f / Gdx.graphics.getWidth(), 2f / Gdx.graphics.getHeight(), -1f, -1f};
    private Canvas canvas;

    /** Takes the canvas of the current frame. */
    public void begin() {
        canvas = Gdx.graphics.canvas;
    }

    public void end() {
        canvas = null;
    }

    /** Used from the next draw on. */
    public void setProjectionMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, projection, 0, 4);
    }

    public void draw(Texture texture, float x, float y, float width, float height) {
        // Drawing outside begin and end is silently skipped here. libGDX's SpriteBatch throws
        // IllegalStateException instead.
        if (canvas == null)
            return;
        int vw = Gdx.gl.viewportWidth;
        int vh = Gdx.gl.viewportHeight;
        float left = (projection[0] * x + projection[2] + 1f) / 2f * vw;
        float right = (projection[0] * (x + width) + projection[2] + 1f) / 2f * vw;
        float top = (1f - (projection[1] * (y + height) + projection[3])) / 2f * vh;
        float bottom = (1f - (projection[1] * y + projection[3])) / 2f * vh;
        canvas.drawBitmap(texture.bitmap, null, new RectF(left, top, right, bottom), null);
    }
}
