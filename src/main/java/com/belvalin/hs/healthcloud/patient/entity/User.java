package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.patient.api.SignedWeatherRequest;

import java.io.Serializable;

/**
 * The signed-in user, as the server sends it and as the app stores it.
 */
public class User implements Serializable {
    public String uid;
    public String token;
    public String key;
    public String mobile;
    public String verify_code;
    public String pwd;
    public String name;
    public String nick_name;
    public String avatar;
    public String gender;
    public String age;
    public String height;
    public String weight;
    public String waist;
    public String idcard;
    public String identifytype;
    public boolean verified;
    public String medicarecard;
    public String bind_personcard;
    public String province;
    public String city;
    public String county;
    public String town;
    public String committee;
    public String other;
    public String display;
    public String tagid;
    public String questionState;
    public int actived_invitation;
    /** Health-circle administrator: may delete any topic and ban users. */
    public boolean isBBsAdmin;
    /** The user has already set a nickname of their own (else the circle card asks for one). */
    public boolean isChangedNickName;

    public String getPwd() {
        return pwd;
    }

    public SignedWeatherRequest buildLoginParams() {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("mobile", mobile);
        request.addParam("password", getPwd());
        return request;
    }

    public SignedWeatherRequest buildFastLoginParams() {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("mobile", mobile);
        request.addParam("verify_code", verify_code);
        return request;
    }

    public SignedWeatherRequest buildRegistParams() {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("mobile", mobile);
        request.addBodyParam("verify_code", verify_code);
        request.addBodyParam("password", getPwd());
        return request;
    }

    /** A home address, as codes of each level plus the detail and the display text. */
    public static class Address implements Serializable {
        public String province;
        public String city;
        public String county;
        public String town;
        public String committee;
        public String other;
        public String display;
    }
}
