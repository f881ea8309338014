/*
 * List response of food library categories, each with a name, id, icon and a list of tag strings.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.util.ArrayList;

public class FoodlibData extends BaseListResponse<FoodlibData.FoodlibInfo> {

    public static class FoodlibInfo {
        public String category_name;
        public ArrayList<String> tags;
        public String id;
        public String icon;
    }
}
