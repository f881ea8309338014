package com.belvalin.hs.healthcloud.patient.entity;

public class Family4ChildOpen {
    /**
     * Both flags are strings, so compare them with "0", "1" or "2".
     */
    public String isOpen;//0 默认未开通， 1 已开通
    public String identifyType;//验证方式  1 为新增未开通1元验证，2 身份证验证
}
