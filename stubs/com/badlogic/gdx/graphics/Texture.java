// Stand-in for the libGDX engine: a texture, here the decoded bitmap.
package com.badlogic.gdx.graphics;

import android.graphics.Bitmap;

public class Texture {
    public final Bitmap bitmap;

    public Texture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Height in pixels. */
    public int getHeight() {
        return bitmap.getHeight();
    }
}
