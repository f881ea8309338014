/*
 * Entry screen for searching free measuring points. It configures the base search screen with a
 * history preference name and a hint, and on a non-empty keyword opens
 * MeasureSearchResultActivity.
 */
package com.belvalin.hs.healthcloud.patient.module.home.measurepoint;

import android.content.Intent;
import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.entity.SearchConfig;
import com.belvalin.hs.healthcloud.patient.module.home.search.BaseSearchActivity;

public class MeasureSearchActivity extends BaseSearchActivity {

    @Override
    protected void onSearch(String key, double longitude, double latitude) {
        if(TextUtils.isEmpty(key))
            UiUtils.showToast(this, "请输入搜索内容！");
        else {
            // Reuses the incoming intent so the extras it already holds pass to the result screen,
            // which reads location data from the "extra" bundle.
            Intent intent = getIntent();
            intent.setClass(this, MeasureSearchResultActivity.class);
            intent.putExtra("kw", key);
            intent.putExtra("key_history_name", "free_measure_point");
            startActivity(intent);
        }

    }

    @Override
    protected SearchConfig createSearchConfig() {
        SearchConfig config = new SearchConfig();
        // Matches the key_history_name extra sent with each search.
        config.history_pref_name = "free_measure_point";
        config.hint_text = "搜免费测量点";
        return config;
    }
}
