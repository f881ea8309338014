/*
 * Wraps a DoctorDetailInfo with flags for family-doctor signing and opening status.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class FamilyDoctorDetailInfo {
    public DoctorDetailInfo doctorDetail;    // 医生基本信息
    public boolean isSignDoctor;//是否签约家庭医生
    public boolean hasOpenWonder;//是否开通家庭医生
}
