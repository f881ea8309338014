/*
 * Describes one measurement item for a picker: the kind of measurement, its list of thresholds and
 * a display title.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm;

import com.belvalin.hs.healthcloud.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureType;

import java.util.List;

public interface MeasureItemConfig {

    MeasureType getMeasureView();

    List<MeasureThresholdEntity> getThresholds();

    String getTitle();

}
