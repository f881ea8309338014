/*
 * List response whose entries are topic summaries.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class TopicListResponse extends BaseListResponse<TopicItem> {
}
