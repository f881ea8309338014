/*
 * Holds an existence flag and an avatar address from one lookup.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class IsJkyBean {
    public boolean isExist;
    public String avatar;
}
