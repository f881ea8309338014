/*
 * List response of health activities. Each HealthActionInfo is a serializable list row: viewType
 * marks it as content or as a title row, and the remaining fields describe the activity, mostly as
 * strings for times, counts and URLs, with a nested ActivityShare for share data.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;

public class HealthActionData extends BaseListResponse<HealthActionData.HealthActionInfo> {


    public static class HealthActionInfo implements Serializable {
        /**
         * Defaults to TYPE_CONTENT unless the int constructor sets another value, such as
         * TYPE_TITLE (2) for a header row.
         */
        public int viewType = TYPE_CONTENT;
        public static final int TYPE_CONTENT = 1, TYPE_TITLE = 2;
        public int style;//1.线上 2.线下
        public String enrollStartTime;//报名开始时间
        public String starttime;          //活动开始时间
        public String endtime;            //活动结束时间
        public String id;
        public String speechMaker;
        public String enrollEndTime;  //活动报名截止
        public String location;           //活动地点
        public String time;
        public String host;              //活动主办方
        public String name;             //活动名称
        public String picture;      //活动图片
        public String thumbnail;
        public boolean offlineOverdue;  //活动是否过期
        public ActivityShare activityShare;//分享信息
        public String enrollOverdue;//当前时间与报名截止时间的天数
        public String overdue;//剩余时间
        public boolean ltDay;


        public String onlineTime;//线上活动时间
        public String offlineTime;//线下活动时间
        public String enrollCountdown;//报名倒计时
        public String offlineStartTime;//线下开始时间
        public String offlineEndTime;//线下结束时间
        public String isApplied;//是否报名了该活动
        /**
         * This count is a string while totalAvailable is an int, so parse it before comparing the
         * two.
         */
        public String totalApplied;//已报名人数
        public String url;//分享的h5跳转的url
        public String h5Url;//h5跳转的url
        public String description;//描述
        public int totalAvailable;//可报名人数

        public HealthActionInfo() {
        }

        public HealthActionInfo(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * Share payload: a thumbnail, title, description and url, plus an id.
     */
    public static class ActivityShare implements Serializable {
        public String id;
        public String thumb;//缩略图
        public String title;//标题
        public String desc;//内容
        public String url;//url
    }
}
