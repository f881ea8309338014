/*
 * Wraps a paged measurement history by extending BaseListResponse with HistoryEntity as the item
 * type; each HistoryEntity groups History records under one date string. A History record holds
 * fields for several kinds of measurement, all as Strings, with separate flag fields beside some
 * of the values.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;
import java.util.List;

public class MeasureHistoryEntity extends BaseListResponse<MeasureHistoryEntity.HistoryEntity> implements Serializable {

    public static class History implements Serializable {

        public String id;
        public String fpgValue;
        public String flag;
        public String value;
        public String systolic;
        public String systolicFlag;
        public String diastolic;
        public String diastolicFlag;
        public String oxygen;
        public String pulse;
        public String stepCount;
        public String height;

        public String weight;
        public String waist;
        public String hip;
        public String bmi;

        public String testPeriod;

        public String measureWay;
        public String pulseFlag;
        public String time;
    }


    public static class HistoryEntity {

        public String date;
        public List<History> data;

    }

}
