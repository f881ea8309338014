/*
 * List response of avatar entries for family members; each entry shows either a remote avatar URL
 * or a local resource id, and may instead be a divider row.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;

public class FamilyMemberHeadResponse extends BaseListResponse<FamilyMemberHeadResponse.FamilyMemberHeadBean> {
    public static class FamilyMemberHeadBean implements Serializable {

        /*头像*/
        public String avatar;
        /*资源id*/
        public int resId;
        /*关系名称*/
        public String relation_name;
        public String id;
        public String relation;
        public boolean isStandalone; // 表示是否逻辑隔离
        public boolean isDivider; // blank divider row in the role list

        public FamilyMemberHeadBean() {
            resId = 0;
        }

        public FamilyMemberHeadBean(String url) {
            this.avatar = url;
        }

        /**
         * The parameter is a drawable resource id stored in resId, not the string id field.
         */
        public FamilyMemberHeadBean(int id) {
            resId = id;
        }

    }
}
