/*
 * Shows food search results for the keyword held by the base search-result screen, paging through
 * them with pull-down refresh and load-more. Each request goes through loadData, which merges the
 * response into the single FoodCategoryData instance. It then either shows the empty view or
 * creates or updates the adapter over that instance's list. Row clicks open the url of the entry
 * at that position. initData must run before any search, because loadData needs data and
 * foodService to exist.
 */
package com.belvalin.hs.healthcloud.patient.module.service.foodlib;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FoodStoreApi;
import com.belvalin.hs.healthcloud.patient.entity.FoodCategoryData;
import com.belvalin.hs.healthcloud.patient.module.home.search.BaseSearchResultActivity;

import java.util.HashMap;
import java.util.Map;

public class FoodSearchResultActivity extends BaseSearchResultActivity {
    private FoodCategoryAdapter adapter;
    public FoodStoreApi foodService;
    private FoodCategoryData data;

    // refresh: 0 = initial load, 1 = pull down, 2 = load more
    private void loadData(final int refresh) {
        HashMap<String, String> morePs = null;
        if (refresh == 2) {
            // Only load-more sends the paging parameters from the last response; initial and
            // pull-down loads pass null.
            morePs = data.more_params;
        }
        foodService.searchFoods(morePs, null, keyword, new ResponseCallback<FoodCategoryData>(refreshView, refresh) {
            @Override
            public void onSuccess(FoodCategoryData res) {
                super.onSuccess(res);
                // The count returned by the merge is handed to updateList along with the merged
                // list.
                int addedCount = data.refresh(refresh, res);
                if (data.getList().size() == 0) {
                    showEmpty(true);

                } else {
                    // The first non-empty result creates the adapter over data's list; later ones
                    // update that adapter instead.
                    if (adapter == null) {
                        adapter = new FoodCategoryAdapter(FoodSearchResultActivity.this, data.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateList(data.getList(), addedCount);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops whichever indicator the request started, the footer for load-more and the
                // header otherwise, then sets load-more from data.more.
                if (refresh == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                refreshView.setLoadMoreEnable(data.more);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry reloads with code 0, whichever request failed.
                loadData(0);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        data = new FoodCategoryData();
        foodService = new FoodStoreApi();
        loadData(0);

    }

    @Override
    protected void setupRecyclerView(BaseRecyclerView recyclerView) {
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long rowId) {
                if (data != null && data.getList() != null) {
                    // position indexes data's list directly, the same list handed to the adapter.
                    String url = data.getList().get(position).url;
                    IntentUtils.openUrl(FoodSearchResultActivity.this, url);
                }
            }
        });

    }

    @Override
    protected void onSearch(String keyword, int refresh) {
        loadData(refresh);
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void setupBackground() {
        super.setupBackground();
        backgroundView.setBackgroundResource(R.drawable.bg_main);
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }
}
