/*
 * One reply in a topic thread, with author details, floor and status, plus an optional quoted
 * earlier comment. Both the reply and the quoted comment turn their status into display text
 * through the same three-way rule.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * 回复
 */

public class Reply implements Serializable {
    public String avatar;
    public String babyAge;
    public String nickName;
    public String commentId;
    public String content;
    public String createTime;
    public String topicId;
    public String topicUid;
    public String topicTitle;
    public String uid;
    public int floor;
    public int status;
    public boolean isAdmin;
    public boolean isOwner;
    public boolean isIdentify;

    /**
     * Transient, so Java serialization of a Reply leaves this null on the receiving side.
     */
    public transient ReferInfo referCommentInfo;

    public static class ReferInfo {
        public String referUid;
        public String referNickName;
        public String createTime;
        public String content;
        public int floor;
        public boolean isAdmin;
        public boolean isOwner;
        public int status;

        /**
         * Status 1 gives the stored content, 2 gives the deleted notice, and any other value, 0
         * included, gives the muted notice.
         */
        public String getReplyContent() {
            if (status == 1) {
                return content;
            } else if (status == 2) {
                return "该评论已被删除～";
            } else{
                return "该用户已被禁言～";
            }

        }
    }

    /**
     * Same rule as the quoted comment; for example, status 3 shows the muted notice even when
     * content is set.
     */
    public String getReplyContent() {
        if (status == 1) {
            return content;
        } else if (status == 2) {
            return "该评论已被删除～";
        }else{
            return "该用户已被禁言～";
        }

    }

}
