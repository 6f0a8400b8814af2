// Stand-in for the libGDX engine: the GL calls the app makes, done on the frame's surface canvas.
package com.badlogic.gdx.graphics;

import android.graphics.Color;
import android.graphics.PorterDuff;

import com.badlogic.gdx.Gdx;

public class GL20 {
    public static final int GL_COLOR_BUFFER_BIT = 16384;

    public int viewportWidth;
    public int viewportHeight;
    private int clearColor;

    /** The viewport always starts at the surface's corner here: x and y are not kept. */
    public void glViewport(int x, int y, int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    public void glClearColor(float red, float green, float blue, float alpha) {
        clearColor = Color.argb(alpha, red, green, blue);
    }

    public void glClear(int mask) {
        if ((mask & GL_COLOR_BUFFER_BIT) != 0 && Gdx.graphics.canvas != null)
            Gdx.graphics.canvas.drawColor(clearColor, PorterDuff.Mode.SRC);
    }
}
