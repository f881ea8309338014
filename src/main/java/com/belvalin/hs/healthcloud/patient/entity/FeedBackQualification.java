package com.belvalin.hs.healthcloud.patient.entity;

public class FeedBackQualification {
    /**
     * false by default, so there is no qualification unless this is set to true.
     */
    public boolean result; //(boolean) - 建议反馈资格 / 若有则为true，无为false
}
