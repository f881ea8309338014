/*
 * Pairs an id with a count held as a string, so receivers parse it before doing arithmetic.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

/**
 * 话题点赞数变化
 */
public class TopicZanChangeEvent {

    public String id;
    public String zanCount;

    public TopicZanChangeEvent(String id, String zanCount) {
        this.id = id;
        this.zanCount = zanCount;
    }
}
