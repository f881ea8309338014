package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 收藏实体类
 */
public class Favorite extends BaseListResponse<ArticleItem> {
}
