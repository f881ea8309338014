/*
 * List response of areas open for registration, each a name with its code.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 可挂号的地市
 */

public class RegistrationAreasEntity extends BaseListResponse<RegistrationAreasEntity.Areas> {

    public static class Areas{
        public String area_name;
        public String area_code;
    }
}
