/*
 * Empty marker event that carries no data beyond its type.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class CAfaceSuccessEvent {
}
