/*
 * Returns a publish-permission check as an int status plus an info message.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class IsCanPublish {
    public int status;

    public String info;
}
