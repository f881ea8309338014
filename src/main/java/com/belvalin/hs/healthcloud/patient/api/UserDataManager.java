package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;

/**
 * Data the app keeps on the device for the logged-in user and drops on logout.
 */
public class UserDataManager {

    private static UserDataManager instance;

    public static synchronized UserDataManager getInstance() {
        if (instance == null) {
            instance = new UserDataManager();
        }
        return instance;
    }

    /**
     * Drops the unpublished topic draft (TopicDraftStore keeps one for whoever is logged in).
     */
    public void clear() {
        PreferenceUtils.remove(BaseApp.getInstance(), "key_topic_draft_data");
    }
}
