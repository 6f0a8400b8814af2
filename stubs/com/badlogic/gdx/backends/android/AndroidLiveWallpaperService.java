// Stand-in for the libGDX engine: live wallpaper service. Its engine creates the listener on the
// first surface size, resizes it, hands on home-screen offsets and, while visible, renders a frame
// onto the surface holder's canvas every 16 ms (and at once on each surface, offset or visibility
// change) on the main looper.
package com.badlogic.gdx.backends.android;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;

public class AndroidLiveWallpaperService extends WallpaperService {
    private Game listener;
    private boolean created;

    /** Called before the first engine; a subclass calls initialize(listener, config). */
    public void onCreateApplication() {
    }

    /** The listener this service's engines drive. */
    public void initialize(Game listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        Gdx.app = this;
        Gdx.graphics = new Graphics();
        Gdx.input = new Input(this);
        Gdx.gl = new GL20();
    }

    @Override
    public Engine onCreateEngine() {
        if (listener == null)
            onCreateApplication();
        return new WallpaperEngine();
    }

    private class WallpaperEngine extends Engine implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private SurfaceHolder holder;
        private boolean visible;
        private long lastFrame;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.holder = holder;
            Gdx.graphics.width = width;
            Gdx.graphics.height = height;
            // After the first create, no resize follows on this surface change, unlike libGDX,
            // which calls resize right after create.
            if (!created) {
                created = true;
                listener.create();
            } else {
                listener.resize(width, height);
            }
            run();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                Gdx.input.start();
                if (created)
                    listener.resume();
                run();
            } else {
                Gdx.input.stop();
                if (created)
                    listener.pause();
                handler.removeCallbacks(this);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // Only offsetChange reaches an AndroidWallpaperListener here. previewStateChange is
            // never called, while libGDX reports the preview state to such a listener.
            if (created && listener instanceof AndroidWallpaperListener)
                ((AndroidWallpaperListener) listener).offsetChange(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            run();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            this.holder = null;
            handler.removeCallbacks(this);
        }

        /** Draws one frame, then schedules the next while visible. */
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (!created || holder == null)
                return;
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                long now = SystemClock.uptimeMillis();
                Gdx.graphics.delta = lastFrame == 0 ? 0 : (now - lastFrame) / 1000f;
                lastFrame = now;
                Gdx.graphics.canvas = canvas;
                try {
                    listener.render();
                } finally {
                    Gdx.graphics.canvas = null;
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            if (visible)
                handler.postDelayed(this, 16);
        }
    }
}
