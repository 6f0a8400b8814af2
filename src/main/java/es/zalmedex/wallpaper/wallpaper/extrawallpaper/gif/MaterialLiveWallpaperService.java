/*
 * Shows an animated GIF as the live wallpaper, stretched to fill the screen and redrawn on a
 * handler loop while the wallpaper is visible. The engine starts with 0.gif from the theme folder
 * named by the saved "layoutID" preference. notifyGifChanged stores a new path in the static
 * gifPath and then broadcasts. Each engine's receiver decodes that path into its own movie, which
 * the next redraw picks up. onVisibilityChanged starts or stops the loop, and drawFrame reposts
 * itself every frameDelay milliseconds.
 */
package es.zalmedex.wallpaper.wallpaper.extrawallpaper.gif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import es.zalmedex.wallpaper.R;

public class MaterialLiveWallpaperService extends WallpaperService {
    /**
     * Static so that the receiver of any running engine can read it; notifyGifChanged assigns it
     * before sending the broadcast.
     */
    static String gifPath;
    public static void notifyGifChanged(Context context,String path){
        gifPath = path;
        // Action code 515 is the only one GifChangeReceiver acts on. The video wallpaper listens
        // on the same action string, and its switch has no case for 515.
        Intent intent = new Intent("es.zalmedex.videowallpager");
        intent.putExtra("action", 515);
        context.sendBroadcast(intent);
    }




    @Override
    public Engine onCreateEngine() {
        Engine engine = null;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String layoutId = prefs.getString("layoutID","");
            // Builds the path external storage/Android/data/<package>/<theme
            // folder>/<layoutID>/0.gif. If no layoutID is saved, that segment is empty.
            Movie ms = Movie.decodeFile(Environment.getExternalStorageDirectory()+ "/Android/data/" + getApplicationContext().getPackageName() + "/" + getString(R.string.string_theme_folder) + "/" + layoutId + "/0.gif");
            engine = new GifEngine(ms);
        } catch (Exception e) {
            Log.e("MaterialLiveWallpaperSe", "onCreateEngine: File not found! "+e);
        }
        return engine;
    }

    private class GifEngine extends Engine {
        private Movie movie;
        private boolean visible;
        private SurfaceHolder holder;
        /**
         * The wait in milliseconds before the next redraw, so the engine draws at most about 50
         * frames per second.
         */
        private final int frameDelay = 20;

        private Handler handler;
        private Runnable drawTask = new Runnable() {

            @Override
            public void run() {
                drawFrame();
            }
        };
        private BroadcastReceiver receiver;

        public GifEngine(Movie movie) {
            this.movie = movie;
            handler = new Handler();
        }

        private void drawFrame() {
            // Hiding the wallpaper, or a GIF that could not be decoded, ends the redraw loop before
            // a canvas is locked; onVisibilityChanged posts drawTask again to restart it.
            if (!visible || movie == null) return;
            try {
                Canvas c = holder.lockCanvas();
                c.save();
                // Scales width and height separately so the GIF covers the whole canvas,
                // stretching it when the aspect ratios differ. For example, a 1080x1920 canvas and
                // a 270x480 GIF both give a factor of 4.
                float scaleHeight = ((float) c.getHeight() / (float) movie.height());
                float scaleWidth = ((float) c.getWidth() / (float) movie.width());
                c.scale(scaleWidth, scaleHeight);
                movie.draw(c, 0, 0);
                c.restore();
                holder.unlockCanvasAndPost(c);

                int duration = movie.duration();

                // A GIF with no timing, such as a single frame, reports 0. Using 1 keeps the
                // modulo below from dividing by zero and pins relTime to 0.
                if (duration <= 0)
                    duration = 1;

                // Takes the position in the animation from the wall clock, so it keeps real-time
                // pace even when draws run late. For example, a time ending in ...12345 with a
                // 1000 ms duration gives 345. The time is set after drawing, so that frame appears
                // on the next draw.
                int relTime = (int) (System.currentTimeMillis() % duration);


                movie.setTime(relTime);

                // Removing before posting leaves exactly one pending drawTask, even if
                // onVisibilityChanged has just posted one.
                handler.removeCallbacks(drawTask);
                handler.postDelayed(drawTask, frameDelay);
            } catch (Exception e) {
                Log.e("MaterialLiveWallpaperSe", "Error : "+e.getMessage());
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            this.holder = surfaceHolder;
            IntentFilter filter = new IntentFilter("es.zalmedex.videowallpager");
            receiver = new GifChangeReceiver();
            registerReceiver(receiver, filter);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancels pending redraws so no draw runs after the engine is gone.
            handler.removeCallbacks(drawTask);
            unregisterReceiver(receiver);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Posting rather than calling drawFrame directly restarts the self-reposting loop
                // on the handler's thread.
                handler.post(drawTask);
            } else {
                handler.removeCallbacks(drawTask);
            }
        }

        class GifChangeReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                int action = intent.getIntExtra("action", -1);
                switch (action){
                    case 515:
                        Log.e("cambio","cambio gif");
                        // Swaps the movie that the running loop draws, and the scale adapts to the
                        // new size on the next frame. If decoding yields null, drawFrame returns
                        // without reposting.
                        movie = Movie.decodeFile(gifPath);
                        break;
                }
            }
        }
    }
}
