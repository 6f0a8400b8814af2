// Stand-in for the libGDX engine: listener for the live wallpaper's home-screen events.
package com.badlogic.gdx.backends.android;

public interface w {
    /** Home-screen offsets changed. */
    void a(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset);

    /** Preview state changed. */
    void a(boolean isPreview);
}
