/*
 * Holds a step count with week and time labels and an android.graphics.Point position.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import android.graphics.Point;

public class PedoHistoryEntity {
    public String week;
    public String testTime;
    public int stepCount;
    public Point pedoPoint;
}
