/*
 * Count of risk assessments, kept as a string.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * 风险评估数量
 */
public class RiskAssessData {
    public String count;  //数量
}
