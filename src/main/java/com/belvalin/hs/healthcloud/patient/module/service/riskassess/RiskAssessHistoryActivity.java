/*
 * Lists the user's past risk assessments with pull-to-refresh and server-driven paging, and opens
 * a result screen when a row is tapped. loadData takes a mode (0 initial, 1 refresh, 2 load more).
 * Logged out, it shows at most one cached result. Logged in, it requests a page, replacing or
 * appending to results, and remembers hasMore and moreParams for the next load-more. updateList
 * keeps RiskHistoryAdapter in step with the same results list. A login event triggers a refresh.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AssessmentApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;
import com.belvalin.hs.healthcloud.patient.entity.RiskAssessListData;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RiskAssessHistoryActivity extends BaseActivity {
    private PullToRefreshView refreshView;
    private BaseRecyclerView listView;

    /**
     * This same list instance is handed to the adapter, so every clear or addAll here must be
     * followed by an adapter notification through updateList.
     */
    private List<Risk2Result> results = new ArrayList<>();
    private RiskHistoryAdapter adapter;
    /**
     * hasMore and moreParams are copied from the last successful response; moreParams is the
     * cursor sent with the next load-more request.
     */
    private boolean hasMore;
    private HashMap<String, String> moreParams;

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("历史评估");

        loadData(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_risk_assess_history);

        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        listView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        // Load-more stays off until a server response reports that more pages exist.
        refreshView.setLoadMoreEnable(false);

        bindListeners();
    }

    // type: 0 initial load, 1 pull to refresh, 2 load more
    private void loadData(final int type) {
        // Logged-out users get only the locally cached result, with no network call.
        if (!UserManager.getInstance().isLoggedIn()) {
            Risk2Result cached = AssessmentApi.getInstance().getCachedRisk2Result();

            results.clear();
            if (cached != null) {
                results.add(cached);
            }
            showEmptyView();
            // Pull-to-refresh and load-more have a spinner to stop. An initial load has none.
            if (type == 1) {
                refreshView.onHeaderRefreshComplete();
            } else if (type == 2) {
                refreshView.onFooterRefreshComplete();
            }
            // The cached result is a single page, so there is nothing more to load.
            refreshView.setLoadMoreEnable(false);
            updateList(0, results.size());

            return;
        }

        // Initial load and refresh send null params to get the first page; only load-more sends
        // the cursor from the previous response.
        HashMap<String, String> params = null;
        if (type == 2) {
            params = moreParams;
        }
        AssessmentApi.getInstance().getAssessmentHistory(UserManager.getInstance().getCurrentUser().uid, params, new ResponseCallback<RiskAssessListData>(this, type) {
            @Override
            public void onSuccess(RiskAssessListData listData) {
                super.onSuccess(listData);

                hasMore = listData.more;
                moreParams = listData.more_params;

                // Load-more appends to the current list; initial load and refresh replace it.
                if (type != 2) {
                    results.clear();
                }
                // updateList receives the size of this page only, so it can compute where the new
                // rows start.
                results.addAll(listData.getList());
                showEmpty(results.isEmpty());

                updateList(type, listData.getList().size());
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (type == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                // Runs after the spinner is stopped. If onSuccess did not run, hasMore keeps its
                // previous value.
                refreshView.setLoadMoreEnable(hasMore);
            }

            @Override
            public void onReload() {
                super.onReload();

                // A reload starts over from the first page and ignores any stored moreParams.
                loadData(0);
            }
        });
    }

    private void updateList(int type, int itemCount) {
        // The first call builds the adapter around results. Later calls either reset its data or
        // report only the appended range.
        if (adapter == null) {
            adapter = new RiskHistoryAdapter(this, results);
            listView.setAdapter(adapter);
        } else {
            if (type != 2) {
                adapter.setData(results);
            } else {
                // The new rows sit at the end of results. For example, with 10 rows shown and a
                // page of 10 appended, results has 20 and the call reports 10 inserted at position
                // 10.
                adapter.notifyItemRangeInserted(results.size() - itemCount, itemCount);
            }
        }
    }

    /**
     * Fetches the full record for one history id behind a loading dialog, then opens
     * RiskResultActivity with it.
     */
    private void openRiskDetail(String id) {
        AssessmentApi.getInstance().getAssessment(id, new RequestCallback<Risk2Result>() {
            @Override
            public void onStart() {
                super.onStart();

                UiUtils.showLoadingDialog(RiskAssessHistoryActivity.this, "加载中");
            }

            @Override
            public void onSuccess(Risk2Result risk2Result) {
                super.onSuccess(risk2Result);

                if (risk2Result != null) {
                    Intent intent = new Intent(RiskAssessHistoryActivity.this, RiskResultActivity.class);
                    intent.putExtra("risk2Result", risk2Result);
                    // Passes on whatever "from" extra this screen was started with, so the result
                    // screen sees the same origin.
                    intent.putExtra("from", getIntent().getStringExtra("from"));
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                UiUtils.dismissLoadingDialog(RiskAssessHistoryActivity.this);
            }
        });
    }

    private void showEmptyView() {
        if (results == null || results.isEmpty()) {
            // The no-data view gets a click listener that does nothing.
            UiUtils.showNoData((ViewGroup) getContentView(), "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private void bindListeners() {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadData(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadData(2);
            }
        });

        listView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Positions index straight into results, which is the list the adapter displays.
                Risk2Result result = results.get(position);
                openRiskDetail(result.id);
            }

        });
    }

    @Override
    public void onEvent(AccountChangeEvent event) {
        // Only a login reloads, as a refresh that replaces the list with server data; a logout
        // leaves the list as it is.
        if (event.isLogin) {
            loadData(1);
        }
    }

}
