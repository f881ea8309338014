/*
 * Empty marker event; its type alone carries the meaning.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class AppFinishEvent {
}
