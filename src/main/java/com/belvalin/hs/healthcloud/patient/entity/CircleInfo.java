/*
 * Adds member and topic counts, category id and name, and an admin list to the common circle
 * fields. Each admin has an id, nickname and avatar.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

/**
 * 圈子主页信息
 *
 */
public class CircleInfo extends CircleItem{

    public String circleManCount;
    public String topicCount;
    public int categoryId;
    public String categoryName;
    public List<AdminList> adminList;

    public static class AdminList {
        public String id;
        public String nickname;
        public String avatar;
    }
}
