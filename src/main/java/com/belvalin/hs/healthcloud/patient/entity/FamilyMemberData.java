/*
 * Typed list response of family members, where each member is serializable and carries profile,
 * relation and permission fields. getDisplayName picks the label to show from relation, memo,
 * relation_name and name. Extras is a separate holder for an empty marker and an invitation count.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;

public class FamilyMemberData extends BaseListResponse<FamilyMemberData.FamilyMember> {

    public static class FamilyMember implements Serializable {
        private static final long serialVersionUID = 7083718288600949236L;
        public String uid;      //用户id
        public String relation;   //与自己关系
        public String memo;
        public String relation_name;   //与自己关系
        public String avatar;          //头像
        public String name;            //姓名
        public String idcard;          //身份证号
        public String mobile;
        public String label;         //标签
        public String labelColor;
        public boolean record_readable_setting;
        public boolean record_readable;   //可否查看就诊人的记录
        public boolean health_warning;
        public boolean isChild;       //是否为儿童
        public boolean is_anonymous;      //是否是匿名用户
        public boolean verified;

        public int redirect_flag;

        /**
         * For relation "0" it returns memo, or name if memo is null or empty; for any other
         * relation it prefers relation_name, then memo, then name. Example: relation "2",
         * relation_name "" and memo "Dad" give "Dad". The result can still be null when the chosen
         * fallback is null.
         */
        public String getDisplayName() {
            if ("0".equals(relation)) {//本人
                return TextUtils.isEmpty(memo) ? name : memo;
            } else {
                return TextUtils.isEmpty(relation_name) ? (TextUtils.isEmpty(memo) ? name : memo) : relation_name;
            }
        }
    }

    public static class Extras {
        public String empty; // 可能存在
        public String invitation_count;
    }
}
