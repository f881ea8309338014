/*
 * Pairs one MeasurePointEntity with a list of SpecialService cards; SpecialService has the same
 * five fields as HomeEntity.SpecialServiceEntity but is a separate type.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

public class HomeSpecialServiceEntity {
    public MeasurePointEntity measuringPoint;
    public List<SpecialService> specialService;
    public static class SpecialService {
        public String hoplink;
        public String imgUrl;
        public String mainTitle;
        public String subTitle;
        public int loginOrRealName;
    }
}
