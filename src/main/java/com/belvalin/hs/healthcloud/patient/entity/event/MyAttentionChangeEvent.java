/*
 * Marker event with an empty constructor and no data.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

/**
 * 我的关注变化
 */
public class MyAttentionChangeEvent {


    public MyAttentionChangeEvent(){

    }
}
