/*
 * Food search screen built on the shared search activity. The config gives it a history preference
 * name and hint text. Each search logs a custom statistics event, then opens the result screen
 * with the typed keyword under "kw" and the same history preference name.
 */
package com.belvalin.hs.healthcloud.patient.module.service.foodlib;

import android.content.Intent;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.patient.entity.SearchConfig;
import com.belvalin.hs.healthcloud.patient.module.home.search.BaseSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class FoodSearchActivity extends BaseSearchActivity {
    private List<String> keywords = new ArrayList<>();

    @Override
    protected void onSearch(String content, double longitude, double latitude) {
        StatService.trackCustomKVEvent(this, "JkyServiceFoodSearch", null);
        startActivity(new Intent(this, FoodSearchResultActivity.class)
                .putExtra("key_history_name", "food_search_history")
                .putExtra("kw", content));
    }

    @Override
    protected SearchConfig createSearchConfig() {
        SearchConfig config = new SearchConfig();
        config.history_pref_name = "food_search_history";
        config.hint_text = "请输入食材关键字";
        return config;
    }
}
