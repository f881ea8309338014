package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Counts steps with the hardware step counter (Sensor.TYPE_STEP_COUNTER). That sensor reports the
 * steps since the device booted; the first value read is taken as the base, so the listener gets
 * the steps taken since this counter started.
 */
public class StepCounterSensor extends StepSensorBase {

    /** Sensor value at the first event; -1 until then. */
    private int baseStep = -1;

    public StepCounterSensor(Context context, StepListener callback) {
        super(context, callback);
    }

    @Override
    protected void registerSensor() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        active = sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int total = (int) event.values[0];
        // The device counter restarts from 0 after a reboot; counting goes on from the steps
        // already reported.
        if (baseStep < 0 || total < baseStep) {
            baseStep = total - stepCount;
        }
        stepCount = total - baseStep;
        callback.onStepChanged(stepCount);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
