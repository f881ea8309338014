/*
 * Pairs an id with an isFavor flag; both are set by the only constructor.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class ArticleFavorChangeEvent {

    public String id;
    public boolean isFavor;

    public ArticleFavorChangeEvent(String id, boolean isFavor) {
        this.id = id;
        this.isFavor = isFavor;
    }
}
