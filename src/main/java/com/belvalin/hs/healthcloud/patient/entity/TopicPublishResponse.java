/*
 * Publish reply giving the new topic's id as an int.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class TopicPublishResponse {
    public int topicId; //话题发布成功返回的话题id
}
