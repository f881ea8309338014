/*
 * Holds one nickname string in a public field named nick_name.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class UserNickName {

    public String nick_name;


}
