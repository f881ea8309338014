package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.util.List;

/**
 * Anomaly indicators (异常指标)
 */
public class AnomalyIndexListInfo extends BaseListResponse<AnomalyIndexListInfo.AnomalyIndexInfo> {

    /**
     * Anomaly Indicator List (异常指标列表)
     */
    public static class AnomalyIndexInfo {

        public String date;
        /**
         * data may be null if unset, so check it before iterating.
         */
        public List<AnomalyIndexItem> data;

        /**
         * Anomaly Indicator Item, when source==1, flag is the unit, 
         * when source==2, flag is up "↑" Down "↓" (异常指标项目)
         */
        public static class AnomalyIndexItem {

            public String item;
            public String flag;
            /**
             * reference and result are strings, so parse them before any numeric comparison.
             */
            public String reference;
            public String result;
            public String source;//（1：化验、2：体检）

        }
    }
}
