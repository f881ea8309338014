package com.belvalin.hs.healthcloud.patient.entity;

/**
 * 关注或取消关注服务返回信息
 *
 */
public class AttentStatus {

    /**
     * 关注状态 0未关注 1已关注
     */
    public int attentStatus;
}
