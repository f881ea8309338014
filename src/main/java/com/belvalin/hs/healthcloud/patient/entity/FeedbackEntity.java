package com.belvalin.hs.healthcloud.patient.entity;

import com.alibaba.fastjson.JSON;

/**
 * The answers to the four questions of the feedback survey.
 */
public class FeedbackEntity {
    public String first;
    public String second;
    public String third;
    public String fourth;

    public String buildSubmitString() {
        return JSON.toJSONString(this);
    }
}
