/*
 * Code-and-value pair, the shape of one pickable option.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * 选择地址
 */
public class PensionServiceSelectAddress {
    public String code;
    public String value;
}
