/*
 * Base for step-counting sensor listeners. start() first swaps in a fresh SensorManager from the
 * context, then lets the subclass register its sensor, and returns active, which the subclass must
 * set while registering. unregisterSensor() detaches this listener and drops the manager, so
 * start() can be called again later.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 计步器基类
 */
public abstract class StepSensorBase implements SensorEventListener {

    private Context context;

    /**
     * true if can count steps
     */
    public boolean active = false;

    protected int stepCount;

    public SensorManager sensorManager;

    public StepListener callback;

    public StepSensorBase(Context context, StepListener callback) {
        this.context = context;
        this.callback = callback;
    }

    protected abstract void registerSensor();
    public void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    /**
     * Unregisters from any earlier manager first, so a repeated start() does not leave this
     * listener attached to the old manager.
     */
    private void initSensorManager() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean start() {
        initSensorManager();
        registerSensor();
        return active;
    }

}
