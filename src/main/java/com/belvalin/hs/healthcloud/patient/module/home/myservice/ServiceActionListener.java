/*
 * Callbacks the service adapters send to their host for taps, long presses, adding and removing.
 */
package com.belvalin.hs.healthcloud.patient.module.home.myservice;

import com.belvalin.hs.healthcloud.patient.entity.ServiceEntity;

public interface ServiceActionListener {

    void onServiceClick(ServiceEntity entity);

    boolean onServiceLongClick(ServiceEntity entity);

    void addService(ServiceEntity entity);

    void removeService(ServiceEntity entity);
}
