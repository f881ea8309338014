/*
 * Supplies the eight time-point options for MeasureType.BS under the title "时间点", each a
 * MeasureThresholdEntity with a name, a 2x2 float table and a type code. ThresholdSelector adds
 * each type code to a base id, so two equal codes would give two buttons the same id.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.timepoint;

import com.belvalin.hs.healthcloud.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureType;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureItemConfig;

import java.util.ArrayList;
import java.util.List;

public class BsTimePoints implements MeasureItemConfig {
    @Override
    public MeasureType getMeasureView() {
        return MeasureType.BS;
    }

    @Override
    public String getTitle() {
        return "时间点";
    }

    @Override
    public List<MeasureThresholdEntity> getThresholds() {
        List<MeasureThresholdEntity> thresholdEntities = new ArrayList<MeasureThresholdEntity>();

        // Listed first but given type 7, so list order and type order differ; types 0 to 6 follow
        // the remaining entries in order.
        thresholdEntities.add(new MeasureThresholdEntity("凌晨", new float[][] {{0F, 4.4F}, {10F, 34F}}, 7));
        // The tables differ only in the second row's first value: 7 for "早餐前", "午餐前" and "晚餐前",
        // and 10 for every other entry, including "睡前".
        thresholdEntities.add(new MeasureThresholdEntity("早餐前", new float[][] {{0F, 4.4F}, {7F, 34F}}, 0));
        thresholdEntities.add(new MeasureThresholdEntity("早餐后", new float[][] {{0F, 4.4F}, {10F, 34F}}, 1));
        thresholdEntities.add(new MeasureThresholdEntity("午餐前", new float[][] {{0F, 4.4F}, {7F, 34F}}, 2));
        thresholdEntities.add(new MeasureThresholdEntity("午餐后", new float[][] {{0F, 4.4F}, {10F, 34F}}, 3));
        thresholdEntities.add(new MeasureThresholdEntity("晚餐前", new float[][] {{0F, 4.4F}, {7F, 34F}}, 4));
        thresholdEntities.add(new MeasureThresholdEntity("晚餐后", new float[][] {{0F, 4.4F}, {10F, 34F}}, 5));
        thresholdEntities.add(new MeasureThresholdEntity("睡前", new float[][] {{0F, 4.4F}, {10F, 34F}}, 6));

        return thresholdEntities;
    }
}
