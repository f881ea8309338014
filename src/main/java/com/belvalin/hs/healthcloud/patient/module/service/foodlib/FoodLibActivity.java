/*
 * Loads food categories page by page from the food store API into a FoodlibData that accumulates
 * them, and shows them through FoodLibAdapter. A header pull reloads, and a footer pull sends the
 * last response's more_params to fetch the next page. The more flag decides whether load-more
 * stays enabled. Tapping a category opens FoodCategoryActivity with that category's name and id,
 * and tapping the search text opens the search screen.
 */
package com.belvalin.hs.healthcloud.patient.module.service.foodlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FoodStoreApi;
import com.belvalin.hs.healthcloud.patient.entity.FoodlibData;

import java.util.HashMap;
import java.util.List;

public class FoodLibActivity extends BaseActivity {
    private PullToRefreshView pullView;
    private BaseRecyclerView recyclerView;
    private FoodLibAdapter adapter;
    /**
     * Accumulates loaded pages. loadData reads it for paging params and the more flag, so it is
     * created in initData before the first load.
     */
    private FoodlibData foodlibData;

    public FoodStoreApi foodLibRepository;
    private TextView searchView;
    private RelativeLayout searchLayout;

    // page: 0 = initial load, 1 = pull refresh, 2 = load more
    private void loadData(final int page) {
        // Only page 2 sends paging params. Pages 0 and 1 send null, and refresh learns the kind of
        // load from page.
        HashMap more = page == 2 ? foodlibData.more_params : null;
        foodLibRepository.loadFoodCategories(more, new ResponseCallback<FoodlibData>(pullView, page) {

            @Override
            public void onSuccess(FoodlibData foodlibData) {
                super.onSuccess(foodlibData);
                // The parameter shadows the field. The response is merged into the field, and the
                // returned addedCount drives the adapter update.
                int addedCount = FoodLibActivity.this.foodlibData.refresh(page, foodlibData);

                // An empty merged list shows the empty view. Otherwise the adapter is created once
                // and then updated with the count of added items.
                if (FoodLibActivity.this.foodlibData.getList().size() == 0) {
                    showEmpty(true);
                } else if (adapter == null) {
                    adapter = new FoodLibAdapter(FoodLibActivity.this, FoodLibActivity.this.foodlibData.getList());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.updateList(FoodLibActivity.this.foodlibData.getList(), addedCount);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish has no parameter, so foodlibData here is the field. Load-more stays
                // enabled only while its more flag is set.
                if (page == 2) {
                    pullView.onFooterRefreshComplete();
                } else {
                    pullView.onHeaderRefreshComplete();
                }
                pullView.setLoadMoreEnable(foodlibData.more);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Every retry starts over at page 0, whichever load failed.
                loadData(0);
            }
        });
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
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FoodLibActivity.this, FoodSearchActivity.class));
            }
        });
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recycler, View itemView, int position, long id) {
                // Passes the tapped category's name and id, which FoodCategoryActivity reads back
                // with the same extra keys.
                if (foodlibData != null && foodlibData.getList() != null) {
                    Intent intent = new Intent(FoodLibActivity.this, FoodCategoryActivity.class);
                    FoodlibData.FoodlibInfo foodlibInfo = foodlibData.getList().get(position);
                    intent.putExtra(FoodCategoryActivity.EXTRA_CATEGORY, foodlibInfo.category_name);
                    intent.putExtra(FoodCategoryActivity.EXTRA_CATEGORY_ID, foodlibInfo.id);
                    startActivity(intent);
                }
            }
        });
    }

    private void findViews() {
        pullView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search_foodlib);
        searchView = (TextView) findViewById(R.id.tv_search);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The repository and data holder must exist before loadData(0), whose request and
        // callbacks use both.
        foodLibRepository = new FoodStoreApi();
        foodlibData = new FoodlibData();
        loadData(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_foodlib);
        titleBar.setTitle("食物库");
        findViews();
        setListeners();
    }

    /**
     * Binds FoodlibInfo items, giving each row the category name, its joined tags and a small
     * icon, which ImageLoader loads from the icon URL.
     */
    static class FoodLibAdapter extends BaseRecyclerAdapter {

        private ImageLoader imageLoader;

        public FoodLibAdapter(Context context, List list) {
            super(context, list);
            this.imageLoader = new ImageLoader(context);
        }

        /**
         * Looks up the row's views once so that binding only sets text and images.
         */
        class FoodLibViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView iconView;
            private TextView calorieView;
            private TextView foodView;
            private View rightLine;

            public FoodLibViewHolder(View itemView) {
                super(itemView);
                this.iconView = (CircleImageView) itemView.findViewById(R.id.iv_foodlib_icon);
                this.calorieView = (TextView) itemView.findViewById(R.id.tv_foodlib_calorie);
                this.foodView = (TextView) itemView.findViewById(R.id.tv_foodlib_food);
                this.rightLine = itemView.findViewById(R.id.view_rightline);
            }
        }

        public FoodLibViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // The row is inflated without a parent, so it is given explicit params: full width and
            // the measured height of its inner layout.
            View foodlibItem = View.inflate(context, R.layout.item_foodlib, null);
            int itemHeight = UiUtils.measureViewHeight(foodlibItem.findViewById(R.id.rl_item));
            foodlibItem.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeight));

            return new FoodLibViewHolder(foodlibItem);
        }

        public void bindItem(FoodLibViewHolder holder, int position) {
            // getItem returns an untyped element, cast here. The holder is a FoodLibViewHolder
            // because onCreateViewHolder only creates that type.
            FoodlibData.FoodlibInfo info = (FoodlibData.FoodlibInfo) getItem(position);
            if (holder != null) {
                holder.calorieView.setText(info.category_name);
                // Each tag is followed by a space, so [rice, soup] shows "rice soup ". Null tags
                // clear any text a recycled row still holds.
                if (info.tags != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String s : info.tags) {
                        sb.append(s + " ");
                    }
                    holder.foodView.setText(sb.toString());
                } else {
                    holder.foodView.setText("");
                }
                imageLoader.load(holder.iconView, info.icon, ImageLoader.ImageSize.SMALL);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The typed bind and create methods hold the logic. These overrides only cast and
            // forward.
            bindItem((FoodLibViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }
}
