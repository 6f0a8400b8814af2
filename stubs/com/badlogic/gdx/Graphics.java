// Stand-in for the libGDX engine: graphics (Gdx.graphics): surface size, frame time and the
// surface canvas the current frame draws on.
package com.badlogic.gdx;

import android.graphics.Canvas;

public class Graphics {
    public int width;
    public int height;
    public float delta;
    /** Canvas of the frame being drawn, null between frames. */
    public Canvas canvas;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Seconds since the previous frame. */
    public float getDeltaTime() {
        return delta;
    }
}
