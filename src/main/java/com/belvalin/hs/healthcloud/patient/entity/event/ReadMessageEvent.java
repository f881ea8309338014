/*
 * Carries an isRead flag; the no-argument constructor leaves it false.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class ReadMessageEvent {

    public boolean isRead;

    public ReadMessageEvent(){}

    public ReadMessageEvent(boolean isRead){
        this.isRead = isRead;
    }
}
