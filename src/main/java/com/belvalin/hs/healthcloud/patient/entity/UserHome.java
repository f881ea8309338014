package com.belvalin.hs.healthcloud.patient.entity;

/**
 * banStatus is an int here, while UserCenterMsg holds ban status as a String.
 */
public class UserHome {

    public String avatar;//头像

    public int banStatus;//0正常 1软封 2硬封

    public int isAdmin;//是否为管理员 0非管理员 1公共管理员 3圈子管理员

    public boolean isIdentify;//是否为身份认证  true 是已进行身份认证

    public String nickName;//昵称

    public String uid;


    public String babyAge; //宝宝年龄

    public int fansCount;//粉丝数

    public int attentCount;//关注数

    public int attentStatus; //0未关注  1正常关注 2互相关注


}
