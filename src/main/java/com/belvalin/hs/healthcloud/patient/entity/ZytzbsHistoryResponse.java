/*
 * Types a list response whose items are ZytzbsHistory records.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class ZytzbsHistoryResponse extends BaseListResponse<ZytzbsHistory> {
}
