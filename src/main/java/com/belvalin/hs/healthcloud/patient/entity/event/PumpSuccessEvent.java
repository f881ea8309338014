/*
 * Empty marker event whose type alone carries the meaning.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class PumpSuccessEvent {
    public PumpSuccessEvent() {
    }
}
