/*
 * Article search screen built on AbstractSearchActivity. It supplies the history preference name
 * and hint text, opens SearchResultActivity with the chosen keyword, and fetches hot words from
 * ArticleApi once the base class reports that loading is complete.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Intent;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.api.ArticleApi;
import com.belvalin.hs.healthcloud.patient.entity.ArticleHotWordsEntity;
import com.belvalin.hs.healthcloud.patient.entity.SearchConfig;
import com.belvalin.hs.healthcloud.patient.module.home.SearchResultActivity;

public class HomeSearchActivity extends AbstractSearchActivity {

    @Override
    protected void onSearchDone(String key) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra(SearchResultActivity.EXTRA_KEY, key);
        startActivity(intent);
    }

    @Override
    protected SearchConfig createConfig() {
        SearchConfig config = new SearchConfig();
        // This history name differs from the one used by the registration search, so the two
        // screens keep separate histories.
        config.history_pref_name = "home_search_history";
        config.hint_text = "搜索文章";
        return config;
    }

    @Override
    protected void onLoadComplete() {
        super.onLoadComplete();

        // A loading dialog is shown on start and dismissed in onFinish. Hot words are set only
        // when the response body is non-null; otherwise setHotwords is not called.
        new ArticleApi().getHotWords(new RequestCallback<ArticleHotWordsEntity>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(HomeSearchActivity.this);
            }

            @Override
            public void onSuccess(ArticleHotWordsEntity data) {
                super.onSuccess(data);
                if (data != null) {
                    setHotwords(data.getList());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(HomeSearchActivity.this);
            }
        });
    }

}
