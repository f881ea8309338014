package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;

public class DoctorScheduleVO extends BaseListResponse<DoctorScheduleVO.DoctorSchedule> {
    /**
     * One schedule slot read by DoctorListVO.merge; its id becomes schedule_id there.
     */
    public static class DoctorSchedule implements Serializable {
        public String id;//医生排班计划编号
        public String time;//就诊时段 上午/ 下午 / 晚上
        public String fee;//费用
        public String week;//周几
        public String schedule_date;// 接诊日期
        public String visit_level;//接诊级别 普通 ， 专家
        public int reservation_status;//预约状态 1 可预约 ， 2 已约满
    }
}
