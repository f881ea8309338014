/*
 * Carries an unread flag; the no-argument constructor leaves mHasUnread false.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class HomeMsgPointEvent {

    public boolean mHasUnread;

    public HomeMsgPointEvent(){}

    public HomeMsgPointEvent(boolean mHasUnread){
        this.mHasUnread = mHasUnread;
    }

}
