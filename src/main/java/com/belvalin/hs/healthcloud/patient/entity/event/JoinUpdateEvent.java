package com.belvalin.hs.healthcloud.patient.entity.event;

import java.io.Serializable;

/**
 * Pairs an action id with a joined flag, both set by the constructor, and implements Serializable.
 */
public class JoinUpdateEvent implements Serializable {

    public boolean isJoined;
    public String actionId;

    public JoinUpdateEvent(boolean isJoined, String actionId) {
        this.isJoined = isJoined;
        this.actionId = actionId;
    }
}
