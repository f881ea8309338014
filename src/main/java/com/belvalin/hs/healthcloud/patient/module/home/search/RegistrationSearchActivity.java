/*
 * Hospital and doctor search screen built on BaseSearchActivity. onSearch forwards the text and
 * coordinates to RegistrationSearchResultActivity, which reads them back under the same "text",
 * "longitude" and "latitude" keys.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Intent;

import com.belvalin.hs.healthcloud.patient.entity.SearchConfig;

public class RegistrationSearchActivity extends BaseSearchActivity {

    @Override
    protected void onSearch(String text, double longitude, double latitude) {
        Intent intent = new Intent(this, RegistrationSearchResultActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        startActivity(intent);
    }

    @Override
    protected SearchConfig createSearchConfig() {
        SearchConfig config = new SearchConfig();
        config.hint_text = "搜医院、医生";
        config.history_pref_name = "registration_search_history";
        return config;
    }

}
