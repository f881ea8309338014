/*
 * One registration order row: patient, hospital, department, doctor, schedule date and start time,
 * with the status kept as a string code.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * 挂号订单实体
 */

public class RegistrationListVO {
    public String id;
    public String patient_name;
    public String status;        // 1:待支付  3：取号  4: 候诊  5：完成  7：取消
    public String hospital_name;
    public String department_name;
    public String doctor_name;
    public String schedule_date;
    public String start_time;
}
