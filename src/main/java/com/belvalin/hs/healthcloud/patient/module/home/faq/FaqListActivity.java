/*
 * Lists question-and-answer entries with pull-to-refresh and load-more paging, and opens
 * FaqDetailActivity for a tapped entry. A single FaqListResponse kept in a field accumulates the
 * pages. Each result of loadList is merged into it by refresh; the adapter is built on the first
 * non-empty result and updated after that. The same field supplies item clicks, the more_params
 * used for the next page, and the more flag that turns load-more on or off.
 */
package com.belvalin.hs.healthcloud.patient.module.home.faq;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FaqApi;
import com.belvalin.hs.healthcloud.patient.entity.FaqListResponse;

import java.util.HashMap;

public class FaqListActivity extends BaseActivity {

    private PullToRefreshView pullToRefreshView;
    private BaseRecyclerView recyclerView;
    private FaqListAdapter adapter;
    private FaqListResponse response;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Starts empty so that refresh has something to merge the first page into, and so clicks
        // and paging have a list to read.
        response = new FaqListResponse();
        loadList(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_myinquiry);
        titleBar.setTitle("问答集锦");
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadList(1);
            }
        });
        pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadList(2);
            }
        });
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                Intent intent = new Intent(FaqListActivity.this, FaqDetailActivity.class);
                // The clicked position indexes the accumulated list directly, so it must line up
                // with the adapter's positions.
                intent.putExtra("question_id", response.getList().get(position).id);
                startActivity(intent);
            }
        });
    }

    // mode: 0 first load, 1 pull to refresh, 2 load more
    private void loadList(final int mode) {
        FaqApi api = new FaqApi();
        HashMap params = null;
        // Only load more sends parameters, taken from the kept response's more_params. First load
        // and refresh send null.
        if (mode == 2) {
            params = response.more_params;
        }
        api.loadFaqList(params, new ResponseCallback<FaqListResponse>(this, mode) {

            @Override
            public void onSuccess(FaqListResponse data) {
                super.onSuccess(data);
                // refresh merges data into the kept response according to mode and returns a start
                // position, which is handed to updateList.
                int startPosition = response.refresh(mode, data);
                // An empty merged list shows the empty state and leaves any existing adapter as it
                // was.
                if (response.getList().isEmpty()) {
                    showEmpty(true);
                } else if (adapter == null) {
                    adapter = new FaqListAdapter(FaqListActivity.this, response.getList());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.updateList(response.getList(), startPosition);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes whichever indicator started this load: the footer for mode 2, and the
                // header for modes 0 and 1.
                if (mode == 2) {
                    pullToRefreshView.onFooterRefreshComplete();
                } else {
                    pullToRefreshView.onHeaderRefreshComplete();
                }
                // Load more stays enabled only while the kept response reports more pages.
                pullToRefreshView.setLoadMoreEnable(response.more);
            }

            @Override
            public void onReload() {
                super.onReload();
                // Reload restarts as a first load, with no paging parameters.
                loadList(0);
            }
        });
    }

}
