/*
 * Pairs a doctor id with an attention flag; the two-argument constructor takes the flag first, and
 * the empty one leaves id null and the flag false.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class AttentUpdateEvent {

    public String doctorId;
    public boolean isAttented;

    public AttentUpdateEvent() {
    }

    public AttentUpdateEvent(boolean isAttented, String doctorId) {
        this.doctorId = doctorId;
        this.isAttented = isAttented;

    }
}
