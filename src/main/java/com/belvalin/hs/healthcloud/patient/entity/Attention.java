/*
 * One entry in a follow list: user id, nickname, avatar, gender, and follow status as text.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * 关注Item类
 */
public class Attention {

    public String avatar;
    public String uid;
    public String nickname;
    public String attentStatus;
    public String gender;
}
