// Stand-in for the libGDX engine: a texture, here the decoded bitmap.
package com.badlogic.gdx.graphics;

import android.graphics.Bitmap;

public class l {
    public final Bitmap bitmap;

    public l(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Height in pixels. */
    public int e() {
        return bitmap.getHeight();
    }
}
