/*
 * Event holding a single isLogin flag, set through its only constructor.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

/**
 * 账号变动消息
 */
public class AccountChangeEvent {

    public boolean isLogin;

    public AccountChangeEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
