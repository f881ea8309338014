package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 消息
 */

public class FamilyMessageData extends BaseListResponse<FamilyMessageData.FamilyMessage> {
    public static class FamilyMessage {
        public String nickname;
        public String avatar;          //头像
        public String mobile;   //手机号
        public String id;   //邀请id
        public String relation_name;   //与自己关系
        public String relation;   //与自己关系
        public String memo;           //备注
        public String status;   //是否同意邀请
        public boolean todo;
    }
}
