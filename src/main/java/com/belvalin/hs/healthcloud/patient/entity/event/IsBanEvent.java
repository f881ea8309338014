/*
 * Carries an int ban status passed to the only constructor.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class IsBanEvent {

    public IsBanEvent(int banStatus) {
        this.banStatus = banStatus;
    }
    public int banStatus;

}
