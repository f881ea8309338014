/*
 * Serializable set of four body details, all strings, so numeric ones must be parsed before use.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

public class PreData implements Serializable {

    public String gender;           //性别
    public String age;                //出生年月
    public String height;                      //身高
    public String weight;

}
