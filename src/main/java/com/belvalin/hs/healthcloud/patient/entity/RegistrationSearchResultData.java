/*
 * Search result holding one doctor part and one hospital part, each a content list with a more
 * flag, plus an int type meant to be compared with the two constants.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

/**
 * 挂号/预约/体验 医院搜索模块分类条件筛选后的结果
 */
public class RegistrationSearchResultData {
    public static int TYPE_DOCTOR = 1;
    public static int TYPE_HOSPITAL = 2;

    public DoctorResult doctor;
    public HospitalResult hospital;
    public int type;

    public static class HospitalResult {
        public List<HospitalInfo.Hospital> content;
        public boolean more;
    }

    public static class DoctorResult {
        public List<DoctorListVO> content;
        public boolean more;
    }
}
