/*
 * Holds a numeric database id together with area, sport and food strings.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

public class DBVersionEntity implements Serializable{

    public int dbid;
    public String area;
    public String sport;
    public String food;
}
