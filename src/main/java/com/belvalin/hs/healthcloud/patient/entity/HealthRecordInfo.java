/*
 * Pairs record page URLs with a list of anomaly index entries.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

public class HealthRecordInfo {

    public HealthRecordH5Entity h5Url;
    public List<AnomalyIndexListInfo.AnomalyIndexInfo> content;
}
