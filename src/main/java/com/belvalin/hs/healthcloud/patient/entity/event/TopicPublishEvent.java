/*
 * Marker event with an empty constructor and no data.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class TopicPublishEvent {

    public TopicPublishEvent(){}
}
