/*
 * Serializable station record of string fields: contact, address and id fields, linked ids with
 * names such as hostpitalid with hospital and jgid with jgname, and a sub-unit with its own id,
 * name and address.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * 服务站实体
 */
public class PensionServiceStation implements Serializable {
    public String lxdh;
    public String jc;
    public String id;
    public String address;
    public String yxzt;
    public String lxr;
    public String hostpitalid;
    public String jgid;
    public String Jw;
    public String jgname;
    public String jwcode;
    public String subaddress;
    public String hospital;
    public String subid;
    public String subname;



}
