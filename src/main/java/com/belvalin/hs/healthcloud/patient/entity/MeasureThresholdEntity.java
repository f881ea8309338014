package com.belvalin.hs.healthcloud.patient.entity;

/**
 * A measure's time point (name and type) and its bounds: oneWay holds single thresholds, twoWay
 * holds {low range, high range} pairs where [0][1] is the low bound and [1][0] the high bound.
 */
public class MeasureThresholdEntity {
    public String thresholdName;
    public int type;
    public float[] oneWay;
    public float[][] twoWay;

    public MeasureThresholdEntity(float[] oneWay) {
        this.oneWay = oneWay;
    }

    public MeasureThresholdEntity(float[][] twoWay) {
        this.twoWay = twoWay;
    }

    public MeasureThresholdEntity(String thresholdName, float[][] twoWay, int type) {
        this.thresholdName = thresholdName;
        this.twoWay = twoWay;
        this.type = type;
    }
}
