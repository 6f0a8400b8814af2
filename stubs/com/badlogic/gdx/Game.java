// Stand-in for the libGDX engine: the application listener that hands its lifecycle to one screen.
package com.badlogic.gdx;

public abstract class Game {
    private Screen screen;

    /** Create: called once the surface has its size. */
    public abstract void create();

    /** Shows the screen and sizes it to the surface. */
    public void setScreen(Screen screen) {
        // Unlike libGDX's Game, the old screen gets no hide() call here, and a null screen throws.
        this.screen = screen;
        screen.show();
        screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void resize(int width, int height) {
        if (screen != null)
            screen.resize(width, height);
    }

    /** Render one frame. */
    public void render() {
        if (screen != null)
            screen.render(Gdx.graphics.getDeltaTime());
    }

    public void pause() {
        if (screen != null)
            screen.pause();
    }

    public void resume() {
        if (screen != null)
            screen.resume();
    }
}
