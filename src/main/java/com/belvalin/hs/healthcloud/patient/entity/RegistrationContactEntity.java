package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * 普通挂号通讯录
 */
public class RegistrationContactEntity implements Serializable {

    /**
     * All fields are Strings, age included, so numeric checks need parsing first.
     */
    public String age;          //年龄
    public String id;
    public String name;       //姓名
    public String uid;
    public String gender;      //性别   1：男  2女；
    public String is_default;    //是否是当前默认用户   1：是  0：否
    public String idcard;         //身份证号
    public String mobile;         //手机号码
    public String medi_card_id;      //就诊卡号码

}
