/*
 * Pairs an id with a favor flag, both supplied to the only constructor.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

/**
 * 圈子收藏变化
 */
public class TopicFavorChangeEvent {

    public String id;
    public boolean isFavor;

    public TopicFavorChangeEvent(String id, boolean isFavor) {
        this.id = id;
        this.isFavor = isFavor;
    }
}
