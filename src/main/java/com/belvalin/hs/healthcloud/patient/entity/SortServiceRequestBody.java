/*
 * Sort request body: a user id and a list of service ids, each wrapped in its own object.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

/**
 * 服务排序请求
 */

public class SortServiceRequestBody {
    public String uid;
    public List<SortId> ids;

    public static class SortId{
        public String id;

        public SortId() {
        }

        public SortId(String id) {
            this.id = id;
        }
    }
}
