/*
 * Form body of string fields: a register id, phone and identity fields, and the same code-and-name
 * address pairs used by the address records.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * 填写个人信息
 */
public class PensionServiceCompleteInfo {
    public String registerId;
    public String xm;
    public String phone;
    public String zjhm;
    public String mph;
    public String qxcode;
    public String qx;
    public String jwcode;
    public String jw;
    public String jd;
    public String jdcode;

}
