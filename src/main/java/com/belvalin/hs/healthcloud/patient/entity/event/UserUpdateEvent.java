/*
 * Marker event with an empty constructor and no fields.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

/**
 * <p>用户信息更新消息</p>
 */
public class UserUpdateEvent {
    public UserUpdateEvent(){}
}
