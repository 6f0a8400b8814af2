/*
 * Plays an MP4 as a looping live wallpaper through a MediaPlayer bound to the engine's surface,
 * with sound controlled by the "sound" preference. The static helpers broadcast action codes 257,
 * 258 and 259, which the engine's receiver turns into mute, unmute and reload of videoPath on the
 * live player. Any preference change triggers a mute or unmute broadcast from the service.
 * onCreate picks the path from layoutID, and onSurfaceCreated builds and starts the player.
 * Visibility then toggles between start and pause, and onSurfaceDestroyed releases the player.
 */
package es.zalmedex.wallpaper.wallpaper.extrawallpaper.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import es.zalmedex.wallpaper.R;

import java.io.IOException;

public class VideoWallpaper extends WallpaperService
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static and shared by all engines. reloadVideo sets it before broadcasting, but every
     * VideoEngine.onCreate overwrites it with the theme's 0.mp4.
     */
    private static String videoPath;
    private static final String TAG = VideoWallpaper.class.getName();
    /**
     * Assigned in onCreateEngine before any engine exists, so onSurfaceCreated can read the saved
     * sound setting.
     */
    private static SharedPreferences prefs;



    public static void muteVideo(Context context){
        Intent intent = new Intent("es.zalmedex.videowallpager");
        intent.putExtra("action", 257);
        context.sendBroadcast(intent);
    }

    public static void unmuteVideo(Context context){
        Intent intent = new Intent("es.zalmedex.videowallpager");
        intent.putExtra("action", 258);
        context.sendBroadcast(intent);
    }

    public static void reloadVideo(Context context, String videoPath){
        VideoWallpaper.videoPath = videoPath;
        Intent intent = new Intent("es.zalmedex.videowallpager");
        intent.putExtra("action", 259);
        context.sendBroadcast(intent);
    }

    @Override
    public Engine onCreateEngine() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The service itself is the listener, so onSharedPreferenceChanged runs on every
        // preference write.
        prefs.registerOnSharedPreferenceChangeListener(this);
        return new VideoEngine();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for any changed key, not only "sound", and resends the current sound state. For
        // example, a new layoutID also broadcasts mute or unmute.
        boolean allowSound = sharedPreferences.getBoolean("sound", false);
        if (allowSound)
            unmuteVideo(getApplicationContext());
        else
            muteVideo(getApplicationContext());
    }

    class VideoEngine extends Engine {
        private MediaPlayer player;
        private BroadcastReceiver receiver;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
             SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String layoutId = prefs.getString("layoutID","");
            // Uses the same folder layout as the GIF wallpaper, but with 0.mp4. An empty layoutID
            // leaves that segment empty.
            videoPath = Environment.getExternalStorageDirectory()+ "/Android/data/" + getApplicationContext().getPackageName() + "/" + getString(R.string.string_theme_folder) + "/" + layoutId + "/0.mp4";

            IntentFilter filter = new IntentFilter("es.zalmedex.videowallpager");
            receiver = new VideoChangeReceiver();
            registerReceiver(receiver, filter);

        }

        @Override
        public void onDestroy() {
            // Stops broadcasts from reaching this engine's receiver once the engine is torn down.
            unregisterReceiver(receiver);
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

            // Surface creation stops here with an exception when no path is set.
            if (TextUtils.isEmpty(videoPath)) {
                throw new NullPointerException("videoPath must not be null ");
            }

            player = new MediaPlayer();
            // The player renders frames straight into the wallpaper surface, so no canvas drawing
            // is involved.
            player.setSurface(holder.getSurface());
            try {
                player.setDataSource(videoPath);
                player.setLooping(true);
                // Playback starts with the saved "sound" preference; a missing key means muted.
                float volume = prefs.getBoolean("sound", false) ? 1 : 0;
                player.setVolume(volume, volume);
                // prepare blocks until the file is ready to play. An IOException from here or from
                // setDataSource lands in the catch.
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
                // A player without a video cannot start or pause: there is none until the next surface.
                player.release();
                player = null;
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // The player is tied to the surface that is going away. It is released here, and a new
            // one is built in the next onSurfaceCreated.
            if (player != null) {
                player.release();
                player = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // player is null between surfaces, or after a failed load or reload.
            if (player == null) return;
            if (visible) {
                player.start();
            } else {
                player.pause();
            }
        }

        class VideoChangeReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without a surface there is no player; the next one reads the preferences and videoPath.
                if (player == null) return;
                int action = intent.getIntExtra("action", -1);
                switch (action){
                    case 257:
                        // Volume values run from 0 (silent) to 1 (full), and both channels are set
                        // alike.
                        player.setVolume(0, 0);
                        break;
                    case 258:
                        player.setVolume(1, 1);
                        break;
                    case 259:
                        try {
                            // stop and reset return the player to its idle state, which
                            // MediaPlayer requires before setDataSource accepts a new path.
                            player.stop();
                            player.reset();
                            player.setDataSource(videoPath);
                            player.prepare();
                            player.start();
                        } catch (IOException e) {
                            Log.e("error:","e: "+e);
                            // After a failed reload, the player holds no video, so it is dropped.
                            // The next surface builds a fresh one.
                            player.release();
                            player = null;
                        }
                        break;
                }
            }
        }
    }
}
