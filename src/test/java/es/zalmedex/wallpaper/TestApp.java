package es.zalmedex.wallpaper;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: Fresco's SoLoader has no native library folder here, and
 * the VM names itself as Android's does, so Retrofit hands its callbacks to the main thread.
 */
public class TestApp extends AppControler {
    @Override
    public void onCreate() {
        System.setProperty("java.vm.name", "Dalvik");
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
