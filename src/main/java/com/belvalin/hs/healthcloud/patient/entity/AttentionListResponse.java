package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 关注列表
 *
 */
public class AttentionListResponse extends BaseListResponse<Attention>{
}
