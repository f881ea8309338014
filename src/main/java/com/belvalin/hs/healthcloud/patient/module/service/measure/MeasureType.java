/*
 * Enumerates five measurement kinds, each carrying a fixed integer code returned by getValue.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import java.io.Serializable;

public enum MeasureType implements Serializable {

    BMI(0), BO(1), BP(2), BS(3), WHR(4);

    private int value;

    private MeasureType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
