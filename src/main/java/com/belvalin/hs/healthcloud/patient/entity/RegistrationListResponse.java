package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 挂号订单列表
 */

public class RegistrationListResponse extends BaseListResponse<RegistrationListVO> {
}
