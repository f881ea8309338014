/*
 * Callback for step counts, implemented by StepService and given to its sensors.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

public interface StepListener {

    public void onStepChanged(int step);
}
