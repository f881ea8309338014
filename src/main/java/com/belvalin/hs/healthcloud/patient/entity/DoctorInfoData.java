/*
 * Typed list response whose items are DoctorDetailInfo records, adding no members.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class DoctorInfoData extends BaseListResponse<DoctorDetailInfo> {
}
