/*
 * Reply post body: author, topic, text and the id of the referred comment.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * 回复Post
 */

public class ReplyPost {
    public String uid;
    public String topicId;
    public String content;
    public String referCommentId;
}
