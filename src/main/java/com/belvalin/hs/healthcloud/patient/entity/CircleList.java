/*
 * Adds today's post count, the tab list, the user's publish status and featured topics to the
 * common circle fields. Tabs and TopTopics are Serializable, so their entries do not block
 * serializing a CircleList.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子分类+最新话题
 */
public class CircleList extends CircleItem {
    public String todayActiveCount;// 今日新帖子

    public List<Tabs> tabs;// tab栏
    public int userPublishStatus;// 发布状态 1未认证，2通过，3待审核，4不通过
    public List<TopTopics> topTopics;// 精品话题

    public static class Tabs implements Serializable {
        public String tabId;// 分类id
        public String tabName;// 分类名
    }

    public static class TopTopics implements Serializable {
        public String id;// 话题id
        public String title;// 话题标题
        public int commentCount;// 评论数
        public boolean isBest;// 是否为精品
        public boolean isVote;// 是否有投票
    }
}
