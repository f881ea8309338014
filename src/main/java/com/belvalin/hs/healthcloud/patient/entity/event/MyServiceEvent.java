/*
 * Marker event with no data; only its type matters.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class MyServiceEvent {
    public MyServiceEvent() {
    }
}
