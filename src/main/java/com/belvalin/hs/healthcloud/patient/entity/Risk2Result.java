/*
 * Result of one risk assessment: measured values and flags kept as strings, plus helpers that turn
 * them into display text, advice and a text colour. The text and colour helpers apply the same
 * healthy test, empty or "0", to the risk string, so they agree on healthy results.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.patient.R;

import java.io.Serializable;

/**
 * 风险评估、糖尿病结果显示
 */
public class Risk2Result implements Serializable {
    public String pressure;
    public String weight;
    public String height;
    public String waist;
    public String assesstime_guest; //测试时间
    public String gender;     //性别   1：男  2：女
    public String risk;
    public String assesstime;
    public String age;
    public String needMovement;//是否需要运动
    public String needAmendLife;//是否需要调整生活习惯
    public String familyHistory;
    public String lastAssessTime;//上次或最新评估时间
    public String hasFamilyHistory;//是否有家族史
    public String isHypertension;//是否高血压
    public String isFat;//是否肥胖
    public String isOverWeight;//是否超重
    public String id; //数据ID
    public String diseaseid;   //糖尿病评估字段
    public String sport;    //运动模式   1：几乎每天有运动  2: 每周1次或以上 3:偶尔运动     4: 从不

    public String getResultText() {
        // Null or empty is tested first, so the later equals and contains calls never meet null.
        if (TextUtils.isEmpty(risk)) {
            return "健康人群";
        } else if (risk.equals("0")) {
            return "健康人群";
        } else if (risk.contains("-3"))
            return "疾病人群";
        else {
            // Reached by any non-empty value other than "0" without the substring -3, for example
            // "1"; a value containing -3 anywhere was already taken as the disease group.
            return "风险人群";

        }

    }

    /**
     * Each flag must equal the exact lowercase text true; "TRUE", "1" or null count as false. With
     * both flags set the two advices are joined, and with neither the method returns null, which
     * callers must handle.
     */
    public String getAdvice() {
        if ("true".equals(needAmendLife) && "true".equals(needMovement)) {
            return "饮食习惯需要改进，注意增加运动";
        } else if ("true".equals(needAmendLife)) {
            return "饮食习惯需要改进";
        } else if ("true".equals(needMovement)) {
            return "注意增加运动";
        } else {
            return null;
        }
    }

    /**
     * Returns a colour resource id, not a colour value; only an empty or "0" risk gets tc1, so
     * risk and disease results share stc1.
     */
    public int getResultTextColor() {
        if (TextUtils.isEmpty(risk) || risk.equals("0")) {
            return R.color.tc1;
        } else {
            return R.color.stc1;
        }
    }
}
