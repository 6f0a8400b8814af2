// Stand-in for ParallaxLayerLayout's sensor translation updater: turns the tilt read from the
// accelerometer (relative to the first reading after registerSensorManager()) into a
// translation of the layout's layers.
package com.schibsted.spain.parallaxlayerlayout;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorTranslationUpdater implements SensorEventListener {
    private final SensorManager sensorManager;
    private float sensitivity = 1f;
    private float[] rest;
    ParallaxLayerLayout layout;

    public SensorTranslationUpdater(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Starts listening to the accelerometer. */
    public void registerSensorManager() {
        rest = null;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /** The fraction of gravity that moves the layers all the way. */
    public void setTiltSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void unregisterSensorManager() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (rest == null) rest = event.values.clone();
        if (layout == null) return;
        float full = SensorManager.GRAVITY_EARTH * sensitivity;
        layout.updateTranslations(clamp((event.values[0] - rest[0]) / full), clamp((event.values[1] - rest[1]) / full));
    }

    private static float clamp(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
