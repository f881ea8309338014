/*
 * A list response whose items are AreaInfo records, each with an id, code, level, delete flag,
 * memo and the code of its upper area.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class AreaData extends BaseListResponse<AreaData.AreaInfo> {

    public static class AreaInfo {

        public String id;
        public String code;
        public String level;
        public String del_flag;
        public String firstping;
        public String explain_memo;
        public String upper_code;
    }
}
