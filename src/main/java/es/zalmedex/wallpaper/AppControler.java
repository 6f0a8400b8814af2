/*
 * Application subclass that records itself in a static field for getInstance and sets up Fresco
 * once when the app process starts.
 */
package es.zalmedex.wallpaper;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class AppControler extends Application {

    private static AppControler mInstance;

    public static AppControler getInstance() {
        return mInstance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        Fresco.initialize(this);
    }
}
