/*
 * Shows the circles of one category in a pull-to-refresh list. newInstance stores a layout id and
 * the category in the arguments, onCreate reads them back, and initData creates the API client and
 * an empty response before the first load. Each load passes its type (0 first, 1 refresh, 2 more)
 * to the callback. A successful page is merged into the kept response, whose list backs the
 * adapter. A header pull, a reload request or a MyCircleChangeEvent from EventBus each trigger a
 * refresh.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.CircleItem;
import com.belvalin.hs.healthcloud.patient.entity.MoreCircleCategory;
import com.belvalin.hs.healthcloud.patient.entity.MoreCircleListResponse;
import com.belvalin.hs.healthcloud.patient.entity.event.MyCircleChangeEvent;

import java.util.HashMap;

public class MoreCircleFragment extends BaseFragment {
    private MoreCircleCategory category;
    private int categoryId;
    private int layoutRes;
    private CircleListAdapter adapter;
    /**
     * Accumulates the loaded pages and holds more_params, which is sent back to fetch the next
     * page.
     */
    private MoreCircleListResponse response;
    private ForumApi dataRepository;
    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;

    /**
     * The keys "layout" and "article_tab" must match the ones read in onCreate.
     */
    public static MoreCircleFragment newInstance(int layout, MoreCircleCategory category) {
        MoreCircleFragment f = new MoreCircleFragment();
        Bundle b = new Bundle();
        b.putInt("layout", layout);
        b.putSerializable("article_tab", category);
        f.setArguments(b);
        return f;
    }

    // loadType: 0 首次加载，1 刷新，2 加载更多
    private void loadCircles(final int loadType) {
        // Null asks for the first page. Only a load-more reuses the paging parameters from the
        // last merged response.
        HashMap<String, String> moreParams = null;

        if (loadType == 2) {
            moreParams = response.more_params;
        }

        dataRepository.getCirclesByCategory(
                UserManager.getInstance().getCurrentUser().uid,
                categoryId,
                moreParams,
                new ResponseCallback<MoreCircleListResponse>(this, loadType) {
                    @Override
                    public void onSuccess(MoreCircleListResponse data) {
                        super.onSuccess(data);

                        // An empty or null page shows the empty state and returns early, leaving
                        // the kept response and the adapter's current list as they were, even on a
                        // refresh.
                        if (data == null || data.isListEmpty()) {
                            showEmpty(true);
                            return;
                        }

                        // The kept response merges the new page according to loadType. The
                        // inserted count it returns is handed to the adapter so the adapter can
                        // update from there.
                        int insertedCount = response.refresh(loadType, data);

                        // The adapter is built on the first non-empty page and shares
                        // response.getList(). Later pages pass the inserted count instead of a new
                        // list.
                        if (adapter == null) {
                            adapter = new CircleListAdapter(activity, response.getList(), true);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.updateList(response.getList(), insertedCount);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs for every outcome, so the matching footer or header
                        // indicator is always stopped.
                        if (loadType == 2) {
                            refreshView.onFooterRefreshComplete();
                        } else {
                            refreshView.onHeaderRefreshComplete();
                        }
                    }

                    @Override
                    public void onReload() {
                        super.onReload();
                        // A reload is issued as a refresh (type 1), not as a first load.
                        loadCircles(1);
                    }
                });
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // layoutRes comes from the arguments read in onCreate.
        return inflater.inflate(layoutRes, null, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        dataRepository = ForumApi.getInstance();
        // The response must exist before the first load, because onSuccess merges into it and a
        // load-more reads its more_params.
        response = new MoreCircleListResponse();

        loadCircles(0);
    }

    @Override
    protected void bindViews() {
        refreshView = (PullToRefreshView) findView(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findView(R.id.recycler_view);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
                loadCircles(1);
            }
        });
        // Footer load-more is switched off, so only header refreshes start from the view.
        refreshView.setLoadMoreEnable(false);

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                StatService.trackCustomKVEvent(activity, "JkyMoreCircleCircle", null);
                CircleItem item = (CircleItem) adapter.getItem(position);
                if (item != null) {
                    startActivity(new Intent(activity, CircleHomeListActivity.class).putExtra("circle_id", item.id));
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        de.greenrobot.event.EventBus.getDefault().register(this);

        if (getArguments() != null) {
            layoutRes = getArguments().getInt("layout");

            category = (MoreCircleCategory) getArguments().getSerializable("article_tab");
            // When arguments exist, the category is expected to be present, since its id is read
            // without a null check.
            categoryId = category.id;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Any non-null change event refetches this category as a refresh.
     */
    public void onEvent(MyCircleChangeEvent event) {
        if (event != null) {
            loadCircles(1);
        }
    }
}
