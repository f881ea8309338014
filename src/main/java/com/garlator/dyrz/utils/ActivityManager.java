package com.garlator.dyrz.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The open screens of the SDK, by key (their local class name), so that a finished verification
 * can close them all at once.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void putActivity(String key, Activity activity) {
        activities.put(key, activity);
    }

    /** Forgets the screen stored under key (called when it is finishing). */
    public void closeActivity(String key) {
        activities.remove(key);
    }

    /** Finishes every stored screen and forgets them. */
    public void closeAllActivity() {
        List<Activity> open = new ArrayList<Activity>(activities.values());
        activities.clear();
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
