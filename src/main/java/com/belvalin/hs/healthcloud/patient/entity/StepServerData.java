/*
 * One day's step record from the server: weekday, test time and step count.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * 服务器返回的步数数据
 */

public class StepServerData implements Serializable{
    public String week;
    public String testTime;
    public int stepCount;
}
