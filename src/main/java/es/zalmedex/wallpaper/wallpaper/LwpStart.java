/*
 * Android live wallpaper entry point that loads the theme and runs a WallpaperListener as the
 * libGDX application. Rotation vector and accelerometer input are on, while compass, gyroscope,
 * touch events and the wakelock are off.
 */
package es.zalmedex.wallpaper.wallpaper;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import es.zalmedex.wallpaper.wallpaper.render.config.ThemeLoader;

public class LwpStart extends AndroidLiveWallpaperService implements WallpaperListener.Callback {
	
	@Override
	public void onCreateApplication() {
    	// Runs before the libGDX setup, so theme settings are in place when the renderer is later
    	// built.
    	new ThemeLoader(this).initTheme();
    	
		super.onCreateApplication();
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useWakelock = false;
		cfg.useRotationVectorSensor = true;
		cfg.useAccelerometer = true;
		cfg.useCompass = false;
		cfg.useGyroscope = false;
		
		cfg.getTouchEventsForLiveWallpaper = false;

		// The callback field is static, so setting it on this throwaway instance still stores it
		// for all instances.
		new WallpaperListener(getApplicationContext()).setCallback(this);
		WallpaperListener wl = new WallpaperListener(getApplicationContext());
        initialize(wl, cfg);
	}
	
}
