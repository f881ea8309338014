package com.belvalin.hs.healthcloud.patient.storage;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Object;

public class RiskStore {
    public Risk2Object getRisk() {
        // Returns null when nothing is stored under risk2Object (written by RiskActivity for guests).
        return PreferenceUtils.getObject(BaseApp.getInstance(), "risk2Object", Risk2Object.class);
    }
}
