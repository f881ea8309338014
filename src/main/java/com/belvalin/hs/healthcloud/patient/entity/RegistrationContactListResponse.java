package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 通讯录列表
 */
public class RegistrationContactListResponse extends BaseListResponse<RegistrationContactEntity> {
}
