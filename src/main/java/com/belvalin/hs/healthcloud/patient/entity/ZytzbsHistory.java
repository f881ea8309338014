/*
 * Holds one history record's id, type and time, all as strings, and is Serializable.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

public class ZytzbsHistory implements Serializable {

    /**
     * id : 573f2bb5a22833e9567f111c
     * type : physical
     * time : 2016-02-18
     */

    public String id;
    public String type;
    public String time;
}
