/*
 * A list response whose items are DepartmentEntityWrapper records, each a serializable department
 * with id, name and level strings.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;

public class DepartmentEntity extends BaseListResponse<DepartmentEntity.DepartmentEntityWrapper> {

    public static class DepartmentEntityWrapper implements Serializable {

        public String id;
        public String name;
        public String level;
    }
}
