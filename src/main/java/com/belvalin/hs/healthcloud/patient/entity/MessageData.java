/*
 * Wraps a paged message list by extending BaseListResponse with MessageInfo as the item type.
 * MessageInfo declares overlapping fields in two naming styles, such as jump_url and jumpUrl,
 * msgtime and msgTime, nickname and nickName, along with several separate read flags. Each is its
 * own field, and nothing here copies one into another. Dynamic and Sysnotice each carry a single
 * unread flag.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class MessageData extends BaseListResponse<MessageData.MessageInfo> {
    public static class MessageInfo {
        public String id;
        public String nickname;
        public String avatar;
        public String msgid;
        public String jump_url;
        public String msgtype;
        public String msgtime;
        public boolean is_read;
        public String content;

        public String receiverUID;
        public String notifierUID;
        public String time;
        public String type;
        public String title;
        public String url;
        public String uid;
        public String icon;
        public boolean has_unread;
        public String babyAge;

        public String nickName;
        public Dynamic dynamic;
        public Sysnotice sysnotice;

        public int sort;//排序顺序
        public int isAdmin;
        public int isVote;
        public int isBest;
        public boolean read;
        public boolean isReaded;
        public String msgTime;
        public String jumpUrl;
        public String reqRecordID;
        public String reason;
        public String reqStatus;
        public String statusText;
        public String lastCommentTime;

    }

    public static class Dynamic {
        public boolean has_unread;
    }

    public static class Sysnotice {
        public boolean has_unread;
    }

}
