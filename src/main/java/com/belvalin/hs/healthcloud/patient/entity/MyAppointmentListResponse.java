/*
 * Types a paged BaseListResponse of MyAppointmentListEntity entries, each with an image, a title
 * and a jump link.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 我的预约，小黄条列表
 */
public class MyAppointmentListResponse extends BaseListResponse<MyAppointmentListResponse.MyAppointmentListEntity> {
    public static class MyAppointmentListEntity {
        public String img;
        public String title;
        public String jumpUrl;
    }
}
