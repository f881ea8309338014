/*
 * List response of selectable appointment dates, each with a display date, a weekday and a
 * schedule date.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 预约挂号选择医生的日期Item
 */
public class RegisterDoctorDateItem extends BaseListResponse<RegisterDoctorDateItem.RegisterDateItem> {

    public static class RegisterDateItem {
        public String date;
        public String week;
        public String schedule_date;

        public RegisterDateItem() {
        }

        /**
         * Arguments come week first, then date, which is the reverse of the field order;
         * schedule_date stays null.
         */
        public RegisterDateItem(String week, String date) {
            this.week = week;
            this.date = date;
        }
    }
}
