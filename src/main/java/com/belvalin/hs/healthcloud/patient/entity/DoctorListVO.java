/*
 * Serializable row that describes a doctor together with one schedule slot. merge fills the row
 * from a doctor detail and a schedule entry, then returns the row itself so the call can be
 * chained.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

public class DoctorListVO implements Serializable {
    public String id; //医生ID
    public String name;//医生姓名
    public String avatar; //医生头像
    public String specialty;//擅长或简介
    public String reservationRule;//预约规则
    public String duty_name;//职称
    public int type;
    public String reservation_num;
    public String schedule_id;//医生排班计划编号
    public String time;//就诊时段 上午/ 下午 / 晚上
    public String fee;//费用
    public String week;//周几
    public String schedule_date;// 接诊日期
    public String visit_level;//接诊级别
    public String hospital_name;
    public String department_name;
    public int reservation_status;//预约状态 1 可预约 ， 2 已约满

    /**
     * If either argument is null, nothing is copied and the row is returned unchanged. Otherwise
     * doctor fields come from detail, and slot fields come from scheduleVO, whose id becomes
     * schedule_id. reservation_status is not touched and keeps its previous value.
     */
    public DoctorListVO merge(DoctorDetailVO detail, DoctorScheduleVO.DoctorSchedule scheduleVO) {
        if (detail == null || scheduleVO == null) {
            return this;
        }
        this.id = detail.id;
        this.name = detail.name;
        this.avatar = detail.avatar;
        this.specialty = detail.specialty;
        this.reservationRule = detail.reservationRule;
        this.duty_name = detail.duty_name;
        this.type = detail.type;
        this.reservation_num = detail.reservation_num;
        this.schedule_id = scheduleVO.id;//计划id
        this.time = scheduleVO.time;
        this.fee = scheduleVO.fee;
        this.week = scheduleVO.week;//星期
        this.schedule_date = scheduleVO.schedule_date;//接诊日期
        this.visit_level = scheduleVO.visit_level;//接诊级别
        this.hospital_name = detail.hospital_name;
        this.department_name = detail.department_name;

        return this;
    }
}
