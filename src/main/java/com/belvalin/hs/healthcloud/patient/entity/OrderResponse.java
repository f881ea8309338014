/*
 * Types a paged BaseListResponse whose items are AppointmentVO; it adds no members.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class OrderResponse extends BaseListResponse<AppointmentVO>{
}
