/*
 * Full topic view extending the list item with the viewer's favour, collect and vote states, the
 * author's comment standing, content blocks with images, vote data and share data. The three
 * nested-object fields are transient, so Java serialization skips them and they come back null.
 * hasComment reads the inherited comment count string.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.Share;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题的详情数据
 */

public class TopicDetail extends TopicItem {

    public boolean isFavor;
    public boolean isCollected;
    public boolean isVoted;
    public int userCommentStatus;//0 未违规 1禁言 2封号
    public int status;
    public String createTime;//发帖时间
    public transient List<TopicContent> topicContents;
    public transient Vote voteInfo;
    public transient Share shareInfo;

    public static class TopicContent {
        public ArrayList<String> imgs;
        public String content;
    }

    //投票信息
    public static class Vote {
        public String voteId;
        public int voteTotalCount;
        public List<VoteItem> voteItems;

        public static class VoteItem {
            /**
             * 投票item的id
             */
            public String itemId;
            /**
             * 投票item的内容
             */
            public String itemContent;
            /**
             * 投票item的数量
             */
            public int voteCount;  //投票数
        }
    }

    /**
     * Only a count that parses to exactly 0 gives false. Null, empty or non-numeric text such as
     * "1k" throws, the exception is swallowed, and the method falls through to true, so unknown
     * counts show as having comments.
     */
    public boolean hasComment() {
        try {
            int comCount = Integer.parseInt(commentCount);
            return comCount != 0;
        } catch (Exception e) {

        }
        return true;
    }
}
