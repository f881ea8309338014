package com.belvalin.hs.healthcloud.patient.entity.event;

/**
 * 我的预约变化
 */
public class MyAppointChangeEvent {

    //无数据
    public MyAppointChangeEvent() {

    }
}
