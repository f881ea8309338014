/*
 * Marker event carrying nothing beyond its type.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class MeasureEvent {

    public MeasureEvent() {
    }
}
