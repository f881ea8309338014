/*
 * A list response whose items are plain strings, here the article hot words.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class ArticleHotWordsEntity extends BaseListResponse<String> {

}
