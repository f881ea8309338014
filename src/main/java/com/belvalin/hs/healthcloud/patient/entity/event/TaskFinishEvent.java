/*
 * Marker event with no fields and the default constructor.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class TaskFinishEvent {
}
