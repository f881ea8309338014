/*
 * One history row of strings: reminder, date and result.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class RiskAssessHistoryItem {

    public String remind    ;
    public String date      ;
    public String result	  ;
}
