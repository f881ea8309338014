/*
 * Three service lists returned together, all of the same entry type.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

/**
 * 服务返回实体
 */

public class ServiceResponse {
    public List<ServiceEntity> baseService;
    public List<ServiceEntity> myService;
    public List<ServiceEntity> specialService;

}
