package com.belvalin.hs.healthcloud.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities in the order they were opened (the web page history of WebViewNewActivity).
 */
public class ActivityStack {

    private static ActivityStack instance;

    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public int getSize() {
        return activities.size();
    }

    /**
     * Finishes and drops every activity from position index upwards, so the first index ones
     * stay: popTo(getSize() - 1) closes only the top one.
     */
    public void popTo(int index) {
        for (int i = activities.size() - 1; i >= index && i >= 0; i--) {
            activities.remove(i).finish();
        }
    }
}
