/*
 * Marker event carrying no fields, built with an empty constructor.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class NewMessageEvent {
    public NewMessageEvent() {
    }
}
