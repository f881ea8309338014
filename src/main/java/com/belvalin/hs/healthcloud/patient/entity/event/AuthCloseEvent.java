/*
 * Marker event with no fields; only its type is meaningful.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class AuthCloseEvent {
}
