/*
 * Describes one reference band: a result label, varargs bounds and a normal flag that picks a
 * colour resource.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.patient.R;

public class MeasureReferenceEntity {
    public String resultStr;
    public boolean isNormal;
    public float[] referenceValue;
    public int index;//在数组中的序号

    /**
     * isNormal stays false here, so getTextColor returns R.color.tc5; calling with no values
     * stores an empty array.
     */
    public MeasureReferenceEntity(String _resultStr, float... value) {
        resultStr = _resultStr;
        referenceValue = value;
    }

    public MeasureReferenceEntity(boolean normal, String _resultStr, float... value) {
        isNormal = normal;
        resultStr = _resultStr;
        referenceValue = value;
    }

    /**
     * Returns a colour resource id, not a resolved colour.
     */
    public int getTextColor(){
        return  isNormal?R.color.stc11:R.color.tc5;
    }
}
