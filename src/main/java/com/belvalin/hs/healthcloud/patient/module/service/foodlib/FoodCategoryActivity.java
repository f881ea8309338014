/*
 * Lists the foods of one category or search term in a pull-to-refresh list, loading pages from the
 * food store API into a FoodCategoryData that holds them. initData reads the category name, id and
 * search text from the launching intent and starts the first load. A header pull reloads, and a
 * footer pull fetches the next page using the more_params from the last response. A new intent
 * reruns the search with no category, and tapping a row opens its url.
 */
package com.belvalin.hs.healthcloud.patient.module.service.foodlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FoodStoreApi;
import com.belvalin.hs.healthcloud.patient.entity.FoodCategoryData;

import java.util.HashMap;

public class FoodCategoryActivity extends BaseActivity {
    private PullToRefreshView pullView;
    private BaseRecyclerView recyclerView;
    /**
     * These are the intent extra keys read in initData and onNewIntent. FoodLibActivity fills the
     * first two.
     */
    public static String EXTRA_CATEGORY = "category";
    public static String EXTRA_CATEGORY_ID = "category_id";
    public static String EXTRA_SEARCH_CONTENT = "search_content";

    /**
     * Holds the merged pages plus the more_params and more flag for the next page. It must exist
     * before loadData runs.
     */
    private FoodCategoryData categoryData;
    private ImageLoader imageLoader;
    private FoodCategoryAdapter adapter;
    public FoodStoreApi foodLibRepository;
    private String categoryName = "";
    private String categoryId = "";
    private String searchContent = "";
    private TextView titleView;

    // page: 0 = initial load, 1 = pull refresh, 2 = load more
    private void loadData(final int page) {
        // Only a load-more request sends the paging params from the last response. Pages 0 and 1
        // send null, so the request carries no paging state.
        HashMap more = page == 2 ? categoryData.more_params : null;
        foodLibRepository.searchFoods(more, categoryId, searchContent, new ResponseCallback<FoodCategoryData>(pullView, page) {

            @Override
            public void onSuccess(FoodCategoryData categoryData) {
                super.onSuccess(categoryData);
                // The parameter shadows the field, so the response is merged into the field. The
                // returned addedCount is passed to the adapter update.
                int addedCount = FoodCategoryActivity.this.categoryData.refresh(page, categoryData);

                // An empty merged list shows the empty view. The first non-empty result creates
                // the adapter, and later ones update it with the added count.
                if (FoodCategoryActivity.this.categoryData.getList().size() == 0) {
                    showEmpty(true);
                } else if (adapter == null) {
                    adapter = new FoodCategoryAdapter(FoodCategoryActivity.this, FoodCategoryActivity.this.categoryData.getList());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.updateList(FoodCategoryActivity.this.categoryData.getList(), addedCount);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish has no parameter, so categoryData here is the field. Load-more stays
                // enabled only while its more flag is set.
                if (page == 2) {
                    pullView.onFooterRefreshComplete();
                } else {
                    pullView.onHeaderRefreshComplete();
                }
                pullView.setLoadMoreEnable(categoryData.more);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Every retry restarts from page 0, even after a failed load-more.
                loadData(0);
            }
        });
    }

    private void findViews() {
        pullView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        titleView = (TextView) findViewById(R.id.title);
    }

    private void setListeners() {
        pullView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView pullToRefreshView) {
                loadData(2);
            }
        });
        pullView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
                loadData(1);
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FoodCategoryActivity.this, FoodSearchActivity.class));
            }
        });
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recycler, View itemView, int position, long id) {
                // position indexes the merged list that was handed to the adapter.
                if (categoryData != null && categoryData.getList() != null) {
                    String url = categoryData.getList().get(position).url;
                    IntentUtils.openUrl(FoodCategoryActivity.this, url);
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_foodcategory);
        findViews();
        setListeners();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        categoryData = new FoodCategoryData();
        foodLibRepository = new FoodStoreApi();
        imageLoader = new ImageLoader(this);
        Intent intent = getIntent();
        // categoryId and searchContent are null when their extras are absent and are passed to
        // searchFoods as they are.
        if (intent != null) {
            categoryName = intent.getStringExtra(EXTRA_CATEGORY);
            categoryId = intent.getStringExtra(EXTRA_CATEGORY_ID);
            searchContent = intent.getStringExtra(EXTRA_SEARCH_CONTENT);
            if (!TextUtils.isEmpty(searchContent)) {
                // titleView must already be set by findViews, or this line throws.
                titleView.setText("" + searchContent);
            }
        }
        // Without a category name, for example on a search-only launch, the default title is
        // shown.
        if (TextUtils.isEmpty(categoryName)) {
            titleBar.setTitle("食物库");
        } else {
            titleBar.setTitle(categoryName);
        }
        loadData(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        searchContent = intent.getStringExtra(EXTRA_SEARCH_CONTENT);
        if (!TextUtils.isEmpty(searchContent)) {
            titleView.setText(searchContent + "");
        }
        // A new search runs with an empty category id and the default title, whatever category was
        // shown before. categoryData is reused, so loadData(0) merges into it.
        categoryId = "";
        titleBar.setTitle("食物库");
        loadData(0);
    }


}
