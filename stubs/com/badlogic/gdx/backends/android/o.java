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

import com.badlogic.gdx.f_2;
import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.e_2;
import com.badlogic.gdx.h;
import com.badlogic.gdx.i;

public class o extends WallpaperService {
    private f_2 listener;
    private boolean created;

    /** Create application: called before the first engine; a subclass calls a(listener, config). */
    public void a() {
    }

    /** Initialize: the listener this service's engines drive. */
    public void a(f_2 listener, b_2 config) {
        this.listener = listener;
        g.a = this;
        g.b = new h();
        g.d = new i(this);
        g.g = new e_2();
    }

    @Override
    public Engine onCreateEngine() {
        if (listener == null)
            a();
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
            g.b.width = width;
            g.b.height = height;
            if (!created) {
                created = true;
                listener.a();
            } else {
                listener.b(width, height);
            }
            run();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                g.d.start();
                if (created)
                    listener.d();
                run();
            } else {
                g.d.stop();
                if (created)
                    listener.c();
                handler.removeCallbacks(this);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            if (created && listener instanceof w)
                ((w) listener).a(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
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
                g.b.delta = lastFrame == 0 ? 0 : (now - lastFrame) / 1000f;
                lastFrame = now;
                g.b.canvas = canvas;
                try {
                    listener.b();
                } finally {
                    g.b.canvas = null;
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            if (visible)
                handler.postDelayed(this, 16);
        }
    }
}
