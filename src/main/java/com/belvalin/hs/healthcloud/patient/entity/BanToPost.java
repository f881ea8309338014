/*
 * Holds the expiry time and reason of a posting ban.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class BanToPost {
    /** 到期时间 */
    public String expire;
    /** 原因 */
    public String reason;
}
