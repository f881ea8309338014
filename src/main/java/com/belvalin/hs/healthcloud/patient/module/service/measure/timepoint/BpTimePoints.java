/*
 * Supplies the time-point options for MeasureType.BP under the title "时间点": "早餐前" with type 0 and
 * "睡前" with type 1, neither carrying a threshold table.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.timepoint;

import com.belvalin.hs.healthcloud.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureType;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureItemConfig;

import java.util.ArrayList;
import java.util.List;

public class BpTimePoints implements MeasureItemConfig {

    @Override
    public MeasureType getMeasureView() {
        return MeasureType.BP;
    }

    @Override
    public String getTitle() {
        return "时间点";
    }

    @Override
    public List<MeasureThresholdEntity> getThresholds() {

        List<MeasureThresholdEntity> thresholdEntities = new ArrayList<MeasureThresholdEntity>();
        // The cast fixes the null argument's type to float[][]; the last argument is the type code
        // that ThresholdSelector adds to its button id base.
        thresholdEntities.add(new MeasureThresholdEntity("早餐前", (float[][]) null, 0));
        thresholdEntities.add(new MeasureThresholdEntity("睡前", (float[][]) null, 1));

        return thresholdEntities;
    }
}
