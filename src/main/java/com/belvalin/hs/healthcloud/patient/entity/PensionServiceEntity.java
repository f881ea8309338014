/*
 * List response whose entries are PensionService items: an id, a name, two image links, a memo and
 * several fee fields. The fees are kept as strings, so they must be parsed before any arithmetic.
 * TopBannerExtras is a separate holder, not an entry type.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 居家养老服务列表
 */
public class PensionServiceEntity extends BaseListResponse<PensionServiceEntity.PensionService> {
    static public class TopBannerExtras {
        public String top_banner;
    }

    static public class PensionService{
        public String id;
        public String fwnrName;
        public String bigimg;
        public String smallimg;
        public String memo;
        public String dj1;
        public String grFee;
        public String isneedphoto;
        public String ybFee;
    }
}
