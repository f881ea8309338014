/*
 * Empty marker event with no data and the default constructor.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class GestureVerifyFailedEvent {
}
