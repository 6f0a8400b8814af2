package es.zalmedex.wallpaper.wallpaper.serviceChange;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;

import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.wallpaper.render.config.ThemeLoader;
import es.zalmedex.wallpaper.wallpaper.util.WallpaperStorage;

import java.io.File;

public class ServiceChange extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Moves the wallpaper to the entry after the stored layout. Returning 2 (START_NOT_STICKY)
     * means the system will not restart it after a kill.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        int index = 0;
        String layout = sp.getString("layoutID", "0");

        File sdCard = Environment.getExternalStorageDirectory();
        String path = sdCard + "/Android/data/" + getPackageName() + "/" + getString(R.string.string_theme_folder) + "/";
        File theme = new File(path);
        File[] files = theme.listFiles();

        // A missing or empty theme folder leaves the wallpaper unchanged.
        if (files == null || files.length == 0) {
            stopSelf();
            return 2;
        }

        // Counts entries up to the current theme folder; falls back to the first entry when it is not found
        boolean found = false;
        for (File file : files){
            index++;
            if (file.isDirectory()){
                if (file.getName().equals(layout)){
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            index = 0;
        }

        // index counts entries up to and including the match, so files[index] is the entry
        // after it. For example, a match at the first entry gives index 1. Past the end, it
        // wraps to the first entry.
        for (int n = 0; n < files.length; n++, index++) {
            if (index >= files.length) index = 0;
            // An entry that fails the validity check is skipped, and the next one is tried.
            if (hasThemeFile(files[index].getName())) {
                new ThemeLoader(getApplicationContext()).saveTheme(files[index].getName(), false);
                break;
            }
        }

        stopSelf();
        return 2;
    }

    private boolean hasThemeFile(String file) {
        File sdCard = Environment.getExternalStorageDirectory();
        String path = sdCard + "/Android/data/" + getApplicationContext().getPackageName()
                + "/" + getApplicationContext().getString(R.string.string_theme_folder) + "/";
        return WallpaperStorage.isValidWallpaper(path + file, false);
    }
}
