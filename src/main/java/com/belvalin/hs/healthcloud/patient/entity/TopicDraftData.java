/*
 * Drafts: string keys mapped to lists of topic posts; the map is empty but non-null when created.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 草稿箱
 */
public class TopicDraftData {
    public Map<String, List<TopicPost>> topicPostMap = new HashMap<>();
}
