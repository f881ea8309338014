/*
 * Turns raw accelerometer samples into onShake calls; the instance must be registered with a
 * SensorManager by its user, and lastShake is its only state between samples.
 */
package mobile.wonders.octopus.webcontainer.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: an acceleration beyond SHAKE_THRESHOLD (gravity
 * left out), at most once per SHAKE_INTERVAL_MS.
 */
public class ShakeListener implements SensorEventListener {

    /** Told when the device is shaken. */
    public interface OnShakeListener {
        void onShake();
    }

    private static final float SHAKE_THRESHOLD = 15f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    private final OnShakeListener listener;
    /**
     * Starts at 0, so the first strong sample fires at once.
     */
    private long lastShake;

    public ShakeListener(Context context, OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Subtracting gravity makes a device at rest read about 0; a sample (0, 0, 25) gives about
        // 15.2, just over the threshold.
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // Two hard jolts 600 ms apart therefore produce a single callback.
        if (force > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL_MS) {
            lastShake = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
