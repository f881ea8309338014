/*
 * Carries user-center counters and ban status, all as strings, with registrationIsOn starting
 * true.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class UserCenterMsg {

    public boolean registrationIsOn = true;
    public String concernCount;

    public String fansCount;


    public String topicCount;

    public String replyCount;


//    1: 软封  2：硬封
    public String banStatus;
}
