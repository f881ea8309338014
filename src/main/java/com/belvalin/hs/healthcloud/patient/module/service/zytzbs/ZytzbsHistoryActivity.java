/*
 * Shows the current user's past assessments as a paged list with pull-to-refresh and load-more.
 * Every load goes through loadHistory with a mode. Each result is merged into one response object,
 * which owns the list the adapter displays and the paging state for the next page. Tapping an item
 * opens the result screen for that item's id and closes this list.
 */
package com.belvalin.hs.healthcloud.patient.module.service.zytzbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.PatientApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.ZytzbsHistoryResponse;

import java.util.HashMap;

public class ZytzbsHistoryActivity extends BaseActivity {

    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private ZytzbsHistoryAdapter adapter;
    /**
     * Holds the merged list across pages plus more_params and the more flag. It is created in
     * initData before the first load.
     */
    private ZytzbsHistoryResponse response;

    @Override
    protected void initData(Bundle savedInstanceState) {
        response = new ZytzbsHistoryResponse();
        loadHistory(0);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_zytzbs_history);
        titleBar.setTitle("历史评估");
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycle_view);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadHistory(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadHistory(2);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // position indexes the same list the adapter was given, so it picks the tapped
                // item's id.
                startActivity(new Intent(ZytzbsHistoryActivity.this
                        ,ZytzbsjgActivity.class).putExtra("id", response.getList().get(position).id));
                finish();
            }
        });
    }

    // mode: 0 = first load, 1 = refresh, 2 = load more
    private void loadHistory(final int mode) {
        // Only load-more sends the paging params saved from earlier responses. Modes 0 and 1 send
        // null.
        HashMap<String, String> params = null;
        if (mode == 2) {
            params = response.more_params;
        }
        PatientApi.getInstance().loadZytzbsHistory(UserManager.getInstance().getCurrentUser().uid,params, new ResponseCallback<ZytzbsHistoryResponse>(this, mode) {
            @Override
            public void onSuccess(ZytzbsHistoryResponse data) {
                super.onSuccess(data);
                // Merges the new page into response according to mode. The returned addedCount is
                // handed to the adapter.
                int addedCount = response.refresh(mode, data);
                // This tests the merged list, not only the page just received.
                showEmpty(response.isListEmpty());
                if (!response.isListEmpty()) {
                    // The adapter is created on the first non-empty result. Later results update
                    // it with the count of added items.
                    if (adapter == null) {
                        adapter = new ZytzbsHistoryAdapter(ZytzbsHistoryActivity.this, response.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateList(response.getList(),addedCount);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Whatever mode failed, reloading is left to the retry action.
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the indicator that matches the kind of load that ran, footer for load-more
                // and header otherwise.
                if (mode == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                // Runs after every attempt, failed ones included, so load-more follows the last
                // known more flag.
                refreshView.setLoadMoreEnable(response.more);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry always reloads as a first load (mode 0), whatever mode failed.
                loadHistory(0);
            }
        });
    }
}
