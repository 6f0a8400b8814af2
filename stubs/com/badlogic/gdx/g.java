// Stand-in for the libGDX engine: the Gdx statics, set by the live wallpaper backend (backends.android.o).
package com.badlogic.gdx;

import android.content.Context;

import com.badlogic.gdx.graphics.e_2;

public class g {
    /** The running wallpaper service (the stand-in's application). */
    public static Context a;
    public static h b;
    public static i d;
    public static e_2 g;
}
