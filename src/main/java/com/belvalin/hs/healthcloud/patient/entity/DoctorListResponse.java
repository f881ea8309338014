package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 预约医生列表
 */
public class DoctorListResponse extends BaseListResponse<DoctorListVO> {
}
