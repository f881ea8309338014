/*
 * Callback with one method, onComplete, that takes no arguments and returns nothing.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

public interface RiskStepCallback {
    void onComplete();
}
