/*
 * Holds a login result. getUser copies uid, token and key into info, changing that object in place
 * when it is present, or into a new User when info is null.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class LoginInfo {
    public String uid;
    public String key;
    public String token;
    public User info;

    public User getUser() {
        User user = info != null ? info : new User();
        user.uid = uid;
        user.token = token;
        user.key = key;
        return user;
    }
}
