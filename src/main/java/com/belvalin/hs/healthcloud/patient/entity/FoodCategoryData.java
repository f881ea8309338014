/*
 * List response of foods in a category, each with an id, icon, name, calorie and suggestion
 * strings, and a url.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class FoodCategoryData extends BaseListResponse<FoodCategoryData.FoodCategoryInfo> {
    public static class FoodCategoryInfo {
        public String id;
        public String icon;
        public String food_name;
        public String kcal;
        public String use_suggest;
        public String url;
    }
}
