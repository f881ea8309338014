/*
 * Pairs each constant with a display label and an integer code, 0 through 8 in declaration order.
 * getLabelByCode scans all constants in turn and returns null for any code outside that set.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

public enum BloodSugarTiming {
    ZCQ("早餐前", 0),
    ZCH("早餐后", 1),
    WCQ("午餐前", 2),
    WCH("午餐后", 3),
    WANCQ("晚餐前", 4),
    WANCH("晚餐后", 5),
    SQ("睡前", 6),
    LC("凌晨", 7),
    SJ("随机血糖", 8);
    ;

    private String label;
    private int code;

    BloodSugarTiming(String label, int code) {
        this.label = label;
        this.code = code;

    }

    public int getCode() {
        return code;
    }

    public static String getLabelByCode(int code) {
        for (BloodSugarTiming type : values()) {
            if (type.getCode() == code) {
                return type.label;
            }
        }
        return null;
    }
}
