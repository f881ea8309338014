/*
 * List response of assessment results. The nested type is reached as
 * RiskAssessListData.RiskAssessData, because a top-level class with the same simple name exists in
 * this package; it holds a similar record with the yes/no flags typed as booleans.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

/**
 * 分页数据
 */
public class RiskAssessListData extends BaseListResponse<Risk2Result> {
    public static class RiskAssessData {
        public String                   weight            ;
        public String                   height         ;
        /**
         * Boolean here, whereas the list entries keep these flags as strings compared with "true";
         * moving data between the two needs that mapping.
         */
        public boolean                  isOverWeight;//   是否超重
        public String                   waist          ;
        public boolean                  isHypertension;//   是否高血压
        public String                   pressure ;//	血压值
        public boolean                  isFat        ;//	是否肥胖
        public boolean                  needMovement ;
        public boolean                  needAmendLife        ;
        public String                   familyHistory          ;
        public String                   age          ;
        public String                   risk         ;//	风险评测结果
        public String                   assesstime        ;
        public boolean                  hasFamilyHistory          ;
    }

}
