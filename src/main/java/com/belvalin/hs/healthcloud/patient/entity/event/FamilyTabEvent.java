/*
 * Carries an id; the constructor sets only id, so currentPosition starts at 0.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class FamilyTabEvent {

    public String id;
    public int currentPosition;

    public FamilyTabEvent(String id) {
        this.id = id;
    }
}
