// Stand-in for the libGDX engine: a screen driven by the application listener f_2.
package com.badlogic.gdx;

public interface j {
    /** Show. */
    void a();

    /** Render, with the seconds since the last frame. */
    void a(float delta);

    /** Pause. */
    void b();

    /** Resize. */
    void b(int width, int height);

    /** Resume. */
    void c();

    /** Hide. */
    void d();
}
