package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

/** A question of the TCM constitution test, with its answer options. */
public class Question {
    private String title;
    private List<String> options;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
}
