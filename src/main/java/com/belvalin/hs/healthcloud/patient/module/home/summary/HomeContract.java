/*
 * Operations the home screen calls: refresh, teardown, step-listener registration.
 */
package com.belvalin.hs.healthcloud.patient.module.home.summary;

public interface HomeContract {
    void refresh(int type);

    void destroy();

    void registerStepListener();

    void unregisterStepListener();
}
