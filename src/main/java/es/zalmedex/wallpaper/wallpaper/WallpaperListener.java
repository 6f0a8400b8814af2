/*
 * Acts as the libGDX game for the live wallpaper and keeps sensor and scroll settings in sync with
 * the default shared preferences. Settings are read in the constructor and again on every
 * preference change, into static fields and the scroll flag. Home-screen offset changes then move
 * the renderer's camera through the static WallpaperRenderer.transform.
 */
package es.zalmedex.wallpaper.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;

import es.zalmedex.wallpaper.R;

public class WallpaperListener extends Game implements SharedPreferences.OnSharedPreferenceChangeListener, AndroidWallpaperListener {
	
	private static Callback callback;
	
	/**
	 * Stored as 11 minus the saved preference, so a saved "ejex" of 4 yields 7.
	 */
	public static int sensitivityX = 4, sensitivityY = 2;
	public static boolean accelerometerEnabled = true;
	
	Context context;
	WallpaperRenderer renderer;
	private SharedPreferences preferences;
	
	public boolean scrollEnabled = false;
	
	public WallpaperListener( Context c ){
		this.context = c;
		this.preferences = PreferenceManager.getDefaultSharedPreferences( context );
		// Each constructed instance registers itself, so every instance receives later preference
		// changes.
		this.preferences.registerOnSharedPreferenceChangeListener(this); 
		this.scrollEnabled = this.preferences.getBoolean("scroll", false);
		// Both branches compute the same sensitivities; only the accelerometer flag depends on the
		// chosen sensor.
		if (this.preferences.getString("sensores", c.getString(R.string.acel)).equals(c.getString(R.string.acel))){
			accelerometerEnabled = true;
			sensitivityX = 11 - this.preferences.getInt("ejex", 4);
			sensitivityY = 11 - this.preferences.getInt("ejey", 2);
		}else{
			accelerometerEnabled = false;
			sensitivityX = 11 - this.preferences.getInt("ejex", 4);
			sensitivityY = 11 - this.preferences.getInt("ejey", 2);
		}
	}

	@Override
	public void create() {
		// The renderer is built here rather than in the constructor, so it stays null until libGDX
		// calls create.
		this.renderer = new WallpaperRenderer(this);
		setScreen(this.renderer);
	}

	@Override
	public void offsetChange(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		// follow the home screen scroll only when enabled in the settings
		if (this.scrollEnabled){
			// Integer division scales the horizontal pixel offset down, e.g. -720 becomes -240,
			// while the vertical offset is used as is.
			WallpaperRenderer.transform.set(xPixelOffset/3, yPixelOffset, 1f);
			this.renderer.drawFrame();
		}
	}

	@Override
	public void previewStateChange(boolean visible) {
	}
	
	public void setCallback(Callback c){
    	callback = c;
    }
	
	@Override 
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) { 
		this.scrollEnabled = prefs.getBoolean("scroll", false);
		if (!this.scrollEnabled){
			WallpaperRenderer.transform.set(
					0,
					0, 
					1f
					);
			// A preference can change before create has run, when no renderer exists yet.
			if (this.renderer != null)
				this.renderer.drawFrame();
		}
		if (this.preferences.getString("sensores", context.getString(R.string.acel)).equals(context.getString(R.string.acel))){
			accelerometerEnabled = true;
			sensitivityX = 11 - prefs.getInt("ejex", 4);
			sensitivityY = 11 - prefs.getInt("ejey", 2);
		}else{
			accelerometerEnabled = false;
			sensitivityX = 11 - prefs.getInt("ejex", 4);
			sensitivityY = 11 - prefs.getInt("ejey", 2);
		}
    } 
    
    /**
     * Has no methods; it only gives setCallback a type to store.
     */
    public interface Callback {
    }
	
}
