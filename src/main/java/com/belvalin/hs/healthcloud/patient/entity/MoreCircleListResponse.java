/*
 * Types a paged BaseListResponse whose items are CircleItem; it adds no members.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class MoreCircleListResponse extends BaseListResponse<CircleItem> {

}
