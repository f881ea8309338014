/*
 * Holds a user's profile, body measurements, card numbers and chat credentials as public fields.
 * Numeric values such as height, weight and age are kept as strings.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class UserInfo {

    public String uid;
    public String name;
    public String gender; //1男 2女 0保密
    public String idcard;
    public String avatar;
    public String height;
    public String nick_name;
    public String mobile;
    public String weight;
    public String waist;
    public String age;
    public String medicarecard;
    public String bind_personcard;
    public boolean verified;//true 已实名认证 false未认证

    //融云相关
    public String talkId;
    public String talkPwd;


    public String tagid;
}
