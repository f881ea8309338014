/*
 * Pairs a topic id with a deletion flag; the constructor takes the id first.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class TopicChangeEvent {

    public boolean isDel;
    public String topicId;

    public TopicChangeEvent(String topicId, boolean isDel) {
        this.isDel = isDel;
        this.topicId = topicId;
    }
}
