/*
 * Marker event with an empty constructor and no fields.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class LaunchPageEvent {

    public LaunchPageEvent() {
    }
}
