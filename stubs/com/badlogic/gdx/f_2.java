// Stand-in for the libGDX engine: the application listener that hands its lifecycle to one screen.
package com.badlogic.gdx;

public abstract class f_2 {
    private j screen;

    /** Create: called once the surface has its size. */
    public abstract void a();

    /** Set screen: shows it and sizes it to the surface. */
    public void a(j screen) {
        this.screen = screen;
        screen.a();
        screen.b(g.b.a(), g.b.b());
    }

    /** Resize. */
    public void b(int width, int height) {
        if (screen != null)
            screen.b(width, height);
    }

    /** Render one frame. */
    public void b() {
        if (screen != null)
            screen.a(g.b.c());
    }

    /** Pause. */
    public void c() {
        if (screen != null)
            screen.b();
    }

    /** Resume. */
    public void d() {
        if (screen != null)
            screen.c();
    }
}
