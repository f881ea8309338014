/*
 * Marker event holding no data beyond its type.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class RiskResultEvent {
    public RiskResultEvent() {
    }

}
