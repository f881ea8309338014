package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Counts steps from the accelerometer, for devices without a step counter. Each step shows as a
 * peak of the acceleration magnitude: a peak counts when it rises at least PEAK_THRESHOLD above
 * the valley before it and comes at least 250 ms after the previous step. The listener gets the
 * steps counted since start.
 */
public class AccelerometerSensor extends StepSensorBase {

    /** Least rise from valley to peak, in m/s². */
    private static final float PEAK_THRESHOLD = 2.0f;
    private static final long MIN_STEP_INTERVAL_MS = 250;

    private float lastValue;
    private boolean rising;
    private float valleyValue;
    private long lastStepTime;
    private boolean hasValue;

    public AccelerometerSensor(Context context, StepListener callback) {
        super(context, callback);
    }

    @Override
    protected void registerSensor() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        active = sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float value = (float) Math.sqrt(x * x + y * y + z * z);
        if (!hasValue) {
            hasValue = true;
            lastValue = valleyValue = value;
            return;
        }
        if (value > lastValue) {
            if (!rising) {
                // The previous value was a valley.
                valleyValue = lastValue;
                rising = true;
            }
        } else if (value < lastValue && rising) {
            // The previous value was a peak.
            rising = false;
            long now = System.currentTimeMillis();
            if (lastValue - valleyValue >= PEAK_THRESHOLD && now - lastStepTime >= MIN_STEP_INTERVAL_MS) {
                lastStepTime = now;
                stepCount++;
                callback.onStepChanged(stepCount);
            }
        }
        lastValue = value;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
