/*
 * Wraps a paged payment history by extending BaseListResponse with PayEntity items; each PayEntity
 * groups MyPayDetail orders under a month. Amounts, dates and statuses are Strings. The outer
 * class and MyPayDetail are Serializable, but PayEntity is not.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;
import java.util.List;

public class MyPayEntity extends BaseListResponse<MyPayEntity.PayEntity> implements Serializable {
    public static class PayEntity {
        public String month;
        public String id;
        public List<MyPayDetail> orders;
    }

    public static class MyPayDetail implements Serializable {
        public String orderNo;
        public String hospitalName;
        public String type;
        public String payDate;
        public String payStatus;
        public String payAmount;
        public String jumpUrl;
        public String id;
    }
}
