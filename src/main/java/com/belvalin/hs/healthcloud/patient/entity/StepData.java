/*
 * One day's step data: a recorded count and an added difference, summed for display.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * 一天的运动数据
 */

public class StepData {
    public String day;
    public int currentStep;//小米运动的一天步数
    public int addStep;//金币宝宝步数与小米运动步数差值
    /**
     * For 8000 recorded and 500 added this returns 8500.
     */
    public int getLatestStep(){
        return currentStep + addStep;
    }
}
