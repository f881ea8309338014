package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 原帖id列表数据
 */

public class ReplyWithYuantieListResponse extends BaseListResponse<Reply> {

}
