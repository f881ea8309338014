/*
 * Types a list response whose Detail items pair a physical classification and advice texts with a
 * record's id, type and time. Detail repeats the id, type and time fields of ZytzbsHistory, so one
 * item carries both a history entry and its result.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;

public class ZytzbsHistoryEntity extends BaseListResponse<ZytzbsHistoryEntity.Detail> {


    /**
     * physical : 平和质
     * advice : {"care":"指体质的分类要注意顾护，发现疾病早期的征兆。","diet":"饮食要荤素搭配，阴阳搭配，冷热搭配。","emotion":"感受心理压力时要尽快调整，保持心情舒畅。","exercise":"运动要适当且持之以恒。","body":"平和质的人脸色红润，精力充沛，目光有神，性情随和。","habitus":"平和质的人对于自然环境和社会环境的适应能力较强。"}
     */
    public static class Detail implements Serializable {
        public String physical;
        /**
         * care : 指体质的分类要注意顾护，发现疾病早期的征兆。
         * diet : 饮食要荤素搭配，阴阳搭配，冷热搭配。
         * emotion : 感受心理压力时要尽快调整，保持心情舒畅。
         * exercise : 运动要适当且持之以恒。
         * body : 平和质的人脸色红润，精力充沛，目光有神，性情随和。
         * habitus : 平和质的人对于自然环境和社会环境的适应能力较强。
         */

        public Advice advice;
        public String id;
        public String type;
        public String time;
    }

    /**
     * Groups five advice texts; care, diet, emotion and exercise appear in the sample above, and
     * dailyLife matches the field of the same name in ZytzbsEntity's advice.
     */
    public static class Advice {
        public String care;
        public String diet;
        public String emotion;
        public String exercise;
        public String dailyLife;
    }
}
