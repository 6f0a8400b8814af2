package es.zalmedex.wallpaper;

import com.facebook.soloader.SoLoader;

/** The host's part under Robolectric: Fresco's SoLoader has no native library folder here. */
public class TestApp extends AppControler {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
