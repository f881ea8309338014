/*
 * Public fields describing a bookable doctor; DoctorListVO.merge copies every one of them into a
 * list row.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class DoctorDetailVO {
    public String id; //医生ID
    public String name;//医生姓名
    public String avatar; //医生头像
    public String specialty;//擅长或简介
    public String reservationRule;//预约规则
    public String duty_name;//职称
    public int type;
    public String reservation_num;//	当前可预约人数
    public String hospital_name;
    public String department_name;
}
