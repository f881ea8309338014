/*
 * Keeps one topic draft in preferences under a fixed key; each save replaces the previous draft,
 * so only one exists at a time.
 */
package com.belvalin.hs.healthcloud.patient.storage;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.entity.TopicDraftData;

public class TopicDraftStore {

    public void saveDraft(TopicDraftData data) {
        PreferenceUtils.putObject(BaseApp.getInstance(), "key_topic_draft_data", data);
    }

    public TopicDraftData getDraft() {
        return PreferenceUtils.getObject(BaseApp.getInstance(), "key_topic_draft_data", TopicDraftData.class);
    }


}
