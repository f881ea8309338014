/*
 * Carries the same string fields as PensionServiceAddress but extends the list-response base with
 * itself as the element type, so one class is both the list wrapper and each list entry.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 居家养老服务 选择地址
 */
public class PensionServiceAddressEntity extends BaseListResponse<PensionServiceAddressEntity>{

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
