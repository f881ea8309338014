/*
 * Authentication reply: a token with a success flag and expiry kept as strings and the user as one
 * string, plus nested shapes for a user record and for a token reply carrying a message.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * 市民认证信息模型
 */

public class ShiminAuthInfo {

    public String access_token;
    public String success;
    public String expires_in;
    public String user;

    public static class ShiminUser {
        public String success;
        public String idCard;
        public String Name;
        public String userName;
    }

    public static class ShiminInfo{
        public String msg;
        public String success;
        public String token;
        public String username;
    }
}
