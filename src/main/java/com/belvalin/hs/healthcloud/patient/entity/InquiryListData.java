/*
 * Wraps a paged list of consultation summaries through BaseListResponse; each InquiryInfo keeps
 * contentCount as a String.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class InquiryListData extends BaseListResponse<InquiryListData.InquiryInfo> {
    public static class InquiryInfo {
        public String id;
        public String date;
        public String content;
        public String doctorName;
        public String contentCount;
    }
}
