/*
 * A list response whose items are ArticleItem entries.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class ArticleListResponse extends BaseListResponse<ArticleItem> {
}
