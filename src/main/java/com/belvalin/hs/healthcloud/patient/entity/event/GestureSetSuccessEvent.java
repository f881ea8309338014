/*
 * Marker event with no fields; its type is the whole message.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class GestureSetSuccessEvent {

}
