/*
 * Serializable address record made only of public string fields: several code-and-name pairs such
 * as qxcode with qx, an elder id and address text, a default marker, and creation and update
 * stamps.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * 选择地址
 */
public class PensionServiceAddress implements Serializable {

    public String mph;
    public String lun;
    public String qxcode;
    public String last_updatetime;
    public String id;
    public String lxr_gx;
    public String lxr_lxdh;
    public String last_updateuser;
    public String jwcode;
    public String jd;
    public String elderid;
    public String elderaddress;
    public String qx;
    public String isdefault;
    public String jw;
    public String lxr;
    public String jdcode;
    public String create_time;

}
