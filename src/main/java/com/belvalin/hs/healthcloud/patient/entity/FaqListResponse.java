/*
 * List response of question summaries; FaqInfo has the same fields as the top level of
 * FaqDetailInfo, without the doctor answers.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class FaqListResponse extends BaseListResponse<FaqListResponse.FaqInfo> {
    public static class FaqInfo {
        public String id;       // 记录号
        public String age;      // 年龄
        public String gender;   // 性别 1 男性 2 女性
        public String ask_content;// 提问的内容
        public String asker_name;// 提问者
        public String asker_time;// 提问时间
        public String comment_count;// 回复数
    }
}
