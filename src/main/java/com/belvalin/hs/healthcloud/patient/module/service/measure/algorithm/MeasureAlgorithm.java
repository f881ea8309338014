/*
 * Contract for a health measurement calculator: derive a value from raw inputs, then supply its
 * reference bands and dialog data.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm;

import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasureReferenceEntity;

import java.util.List;

public interface MeasureAlgorithm {
    float compute(float... arg);

    List<MeasureReferenceEntity> getReferences();

    MeasureDialogEntity getDialogEntity();

    String[] getDialogContents();
}
