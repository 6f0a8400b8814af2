package es.zalmedex.wallpaper.wallpaper;

import com.badlogic.gdx.backends.android.b_2;
import com.badlogic.gdx.backends.android.o;

import es.zalmedex.wallpaper.wallpaper.render.config.ThemeLoader;

public class LwpStart extends o implements WallpaperListener.Callback {
	
	@Override
	public void a() {
    	new ThemeLoader(this).initTheme();
    	
		super.a();
		b_2 cfg = new b_2();
		cfg.n = false;
		cfg.k = true;
		cfg.h = true;
		cfg.j = false;
		cfg.i = false;
		
		cfg.s = false;

		new WallpaperListener(getApplicationContext()).setCallback(this);
		WallpaperListener wl = new WallpaperListener(getApplicationContext());
        a(wl, cfg);
	}
	
}
