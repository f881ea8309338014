/*
 * Plain holder of the user fields of the basic-info reply, filled and read through getters and
 * setters with no checks or conversion.
 */
package com.belvalin.passport.sdk.meta;

/**
 * The "user" object of the basic-info reply.
 */
public class UserInfo {

    /** 0 not upgraded, 1 upgraded, 2 under review, 3 rejected. */
    private int realvalid;
    /** 1 when an ID photo is on file. */
    private int realMode;
    /**
     * Mobile, user id, user name, ID card number and name are kept as the strings given; the
     * setters accept null.
     */
    private String mobile;
    private String userid;
    private String username;
    private String idcard;
    private String name;

    /**
     * Returns the stored value as is; nothing here keeps it within the four documented states.
     */
    public int getRealvalid() {
        return realvalid;
    }

    public void setRealvalid(int realvalid) {
        this.realvalid = realvalid;
    }

    public int getRealMode() {
        return realMode;
    }

    public void setRealMode(int realMode) {
        this.realMode = realMode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
