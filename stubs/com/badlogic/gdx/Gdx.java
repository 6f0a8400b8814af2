// Stand-in for the libGDX engine: the Gdx statics, set by the live wallpaper backend
// (backends.android.AndroidLiveWallpaperService).
package com.badlogic.gdx;

import android.content.Context;

import com.badlogic.gdx.graphics.GL20;

public class Gdx {
    /** The running wallpaper service (the stand-in's application). */
    public static Context app;
    public static Graphics graphics;
    public static Input input;
    public static GL20 gl;
}
