// Stand-in for the libGDX engine: a screen driven by the application listener Game.
package com.badlogic.gdx;

public interface Screen {
    void show();

    /** With the seconds since the last frame. */
    void render(float delta);

    void pause();

    void resize(int width, int height);

    void resume();

    void hide();
}
