/*
 * Lists the home-page section kinds, each with a fixed integer from 0 to 5 that getValue returns.
 */
package com.belvalin.hs.healthcloud.patient.module.home.cards;

public enum HomeSectionType {
    Function(0),
    FrontPage(1),
    Banner(2),
    HealthManager(3),
    ADPositionId(4),
    HotTopic(5);

    private int value;

    HomeSectionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
