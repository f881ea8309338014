/*
 * Empty marker event; it carries no data beyond its type.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class VoteClearEvent {
}
