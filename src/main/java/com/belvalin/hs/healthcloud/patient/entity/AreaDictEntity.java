/*
 * Pairs an area code with its display name, which toString returns.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class AreaDictEntity {
    public String code;
    public String area;

    @Override
    public String toString() {
        return area;
    }
}
