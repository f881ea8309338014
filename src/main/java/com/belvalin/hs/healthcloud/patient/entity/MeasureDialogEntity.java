/*
 * Carries the text, numbers and colour for a measurement dialog; setValue records the value type
 * and resolves a colour int from the Context.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.belvalin.hs.healthcloud.patient.R;

import java.io.Serializable;

public class MeasureDialogEntity implements Serializable {

    public String title;
    public String content;
    public float arg1;
    public float arg2;
    public int index = -1;
    public int valueType = -1;
    public int arrowFlag= -1;
    public String unit;
    public int textColor;

    /**
     * These labels are static but not final, so a change to one is seen by every instance.
     */
    public static String NORMAL_STR = "正常范围:";
    public static String NORMAL_STEP_STR = "步数:";

    public String subTitleProjectName;
    public String subTitleNormal;
    public String subTitleNormalValue;
    public  String measureValue;

    /**
     * A valueType of 2 picks R.color.tc5 and any other value picks R.color.stc2. textColor holds
     * the resolved colour int, not the resource id, and arrowFlag is set to 2 on every call.
     */
    public void setValue(int valueType, Context mContext) {
        arrowFlag = 2;
        if (valueType == 2) {
            textColor = ContextCompat.getColor(mContext, R.color.tc5);
        } else {
            textColor = ContextCompat.getColor(mContext, R.color.stc2);
        }
        this.valueType = valueType;
    }
}
