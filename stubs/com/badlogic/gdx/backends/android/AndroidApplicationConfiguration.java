// Stand-in for the libGDX engine: Android application configuration. The app sets these flags;
// this stand-in acts on none of them.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
    public boolean useAccelerometer;
    public boolean useGyroscope;
    public boolean useCompass;
    public boolean useRotationVectorSensor;
    public boolean useWakelock;
    public boolean getTouchEventsForLiveWallpaper;
}
