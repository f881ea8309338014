/*
 * Lists the user's own consultations with paging through `QuestionApi.loadQuestionList`,
 * accumulating pages in one `InquiryListData`. `loadInquiries` takes a refresh type: 0 for the
 * first load in `initData`, 1 for pull-down and the event handlers, and 2 for the footer's
 * load-more. `inquiryData.refresh` merges each response, and the adapter is created on the first
 * non-empty result and updated incrementally afterwards. The submit and reply screens post events
 * that trigger a pull-down style reload here.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.QuestionApi;
import com.belvalin.hs.healthcloud.patient.entity.InquiryListData;
import com.belvalin.hs.healthcloud.patient.entity.event.InquirySubmitEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.PumpSuccessEvent;

import java.util.HashMap;

public class MyInquiryActivity extends BaseActivity {
    private PullToRefreshView refreshView;
    private BaseRecyclerView listView;
    /**
     * Holds the merged list, the paging parameters for the next page (`more_params`) and whether
     * more pages exist (`more`).
     */
    private InquiryListData inquiryData;
    private InquiryListAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inquiryData = new InquiryListData();
        loadInquiries(0);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_myinquiry);
        titleBar.setTitle("我的咨询");

        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        listView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadInquiries(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadInquiries(2);
            }
        });
        listView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View v, int position, long id) {
                // A non-empty `doctorName` on the tapped item is cleared locally and the list
                // redrawn before the detail screen opens with the item's `id`.
                if (!TextUtils.isEmpty(inquiryData.getList().get(position).doctorName)){
                    inquiryData.getList().get(position).doctorName = null;
                    adapter.notifyDataSetChanged();
                }

                Intent intent = new Intent(MyInquiryActivity.this, InquiryDetailActivity.class);
                intent.putExtra("id", inquiryData.getList().get(position).id);
                startActivity(intent);
            }
        });
    }

    // refreshType: 0 = initial load, 1 = pull to refresh, 2 = load more
    private void loadInquiries(final int refreshType) {
        // Only load-more sends paging parameters; types 0 and 1 pass null and so request the first
        // page again.
        HashMap params = null;
        if (refreshType == 2) {
            params = inquiryData.more_params;
        }

        new QuestionApi().loadQuestionList(params, new ResponseCallback<InquiryListData>(this, refreshType) {
            @Override
            public void onSuccess(InquiryListData data) {
                super.onSuccess(data);
                // `refresh` merges the response according to the refresh type and returns how many
                // items were added. The adapter needs that count to update incrementally instead
                // of being rebuilt.
                int incrementCount = inquiryData.refresh(refreshType, data);
                if (inquiryData.getList().isEmpty()) {
                    showEmptyView(true, "您还没有提问过");
                } else {
                    if (adapter == null) {
                        adapter = new InquiryListAdapter(MyInquiryActivity.this, inquiryData.getList());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.updateList(inquiryData.getList(), incrementCount);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The spinner that is stopped depends on what started the load: footer for
                // load-more, header for both the initial load and pull-down.
                if (refreshType == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                // Load-more stays enabled only while the last response says another page exists.
                refreshView.setLoadMoreEnable(inquiryData.more);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Retry always restarts from the first page.
                loadInquiries(0);
            }
        });
    }

    /**
     * Posted by `InquirySubmitActivity` after a successful submit; reloads the first page so the
     * new question shows up.
     */
    public void onEvent(InquirySubmitEvent event) {
        loadInquiries(1);
    }

    /**
     * Posted by `ReaskActivity` after a successful reply; reloads the first page so the reply is
     * reflected.
     */
    public void onEvent(PumpSuccessEvent event) {
        loadInquiries(1);
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }
}
