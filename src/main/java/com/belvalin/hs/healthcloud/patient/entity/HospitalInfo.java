/*
 * Wraps a paged hospital list by extending BaseListResponse with Hospital as the item type. It
 * also declares companion holders: Filter for level options, Extras carrying those filters plus a
 * list of nearby hospitals, and HospitalDesc for one labeled description row.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;
import java.util.List;

public class HospitalInfo extends BaseListResponse<HospitalInfo.Hospital> {

    /**
     * Only Hospital is Serializable; Filter, Extras and HospitalDesc are not.
     */
    public static class Hospital implements Serializable {

        public String id;
        public String level;

        public String name;
        public String address;
        public String pic_big;
        public String pic_small;
        public String hospital_desc;
        public String range;
        public String is_order_today;
        public int doctor_num;

        public String hospital_tel;
        public String yl_label;
        public String hospital_rule;
        public String traffic_guide;
    }

    public static class Filter {
        public String level_name;
        public String level;
    }

    public static class Extras {
        public List<Filter> filter;
        public List<Hospital> near;
    }

    public static class HospitalDesc {

        public String mName;
        public String mDetail;
        public int mImgFlag;

        /**
         * Copies the three arguments unchanged; img is stored as an int flag and nothing here
         * checks its range.
         */
        public HospitalDesc(String name, String detail, int img) {
            this.mName = name;
            this.mDetail = detail;
            this.mImgFlag = img;
        }
    }
}
