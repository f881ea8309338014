/*
 * Holds URLs for the pages of the health record sections.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import android.text.TextUtils;

public class HealthRecordH5Entity {
    public String jiuzhen_url;
    public String jianyan_url;
    public String yongyao_url;
    public String zhuyuan_url;
    public String linjian_url;
    public String tijian_url;

    /**
     * True when jiuzhen_url, jianyan_url, yongyao_url and zhuyuan_url are all null or empty;
     * linjian_url and tijian_url are not checked.
     */
    public boolean isEmptyObject() {
        return TextUtils.isEmpty(jiuzhen_url) && TextUtils.isEmpty(jianyan_url) && TextUtils.isEmpty(yongyao_url) && TextUtils.isEmpty(zhuyuan_url);
    }
}
