/*
 * Empty marker event with no fields and an empty constructor.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class SearchHistoryEvent {
    public SearchHistoryEvent() {
    }
}
