/*
 * Holds a single avatar string in one public field, with no logic.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class UserAvatar {

    public String avatar;

}
