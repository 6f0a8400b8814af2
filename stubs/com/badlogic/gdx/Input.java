// Stand-in for the libGDX engine: input (Gdx.input): accelerometer, compass pitch/roll and display
// rotation, read from Android's sensors while the wallpaper is visible.
package com.badlogic.gdx;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.view.Display;

public class Input implements SensorEventListener {
    private final Context context;
    private final float[] accel = new float[3];
    private final float[] magnet = new float[3];
    private final float[] orientation = new float[3];

    public Input(Context context) {
        this.context = context;
    }

    /** No touch or key events reach a wallpaper here, so the processor is not kept. */
    public void setInputProcessor(InputProcessor processor) {
    }

    public float getAccelerometerX() {
        return accel[0];
    }

    public float getAccelerometerY() {
        return accel[1];
    }

    /** In degrees. */
    public float getPitch() {
        return (float) Math.toDegrees(orientation[1]);
    }

    /** In degrees. */
    public float getRoll() {
        return (float) Math.toDegrees(orientation[2]);
    }

    /** Display rotation in degrees: 0, 90, 180 or 270. */
    public int getRotation() {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return dm.getDisplay(Display.DEFAULT_DISPLAY).getRotation() * 90;
    }

    public void start() {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered whatever the configuration's useAccelerometer and useCompass
        // say. libGDX registers only the sensors the configuration enables.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            Sensor s = sm.getDefaultSensor(type);
            if (s != null)
                sm.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] to = event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ? accel : magnet;
        System.arraycopy(event.values, 0, to, 0, 3);
        float[] r = new float[9];
        if (SensorManager.getRotationMatrix(r, null, accel, magnet))
            SensorManager.getOrientation(r, orientation);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
