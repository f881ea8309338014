/*
 * List response whose items are plain strings, adding no members.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class FoodHotWordData extends BaseListResponse<String> {
}
