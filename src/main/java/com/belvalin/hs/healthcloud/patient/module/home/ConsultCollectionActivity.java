/*
 * Lists the user's consultations with pull-to-refresh and paged loading through FaqApi. initData
 * fetches the first page and installs a header-refresh listener that clears the list and runs
 * initData again. showConsults appends each page and installs a footer listener bound to that
 * page's paging flag. consults is the list shared with the adapter.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import android.os.Bundle;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FaqApi;
import com.belvalin.hs.healthcloud.patient.entity.ConsultCollectionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的咨询列表页面
 */
public class ConsultCollectionActivity extends BaseActivity {

    private BaseRecyclerView recyclerView;
    private PullToRefreshView refreshView;
    private ConsultCollectionAdapter consultAdapter;
    /**
     * Backing list handed to the adapter in initView; clearConsults empties it in place, so the
     * adapter's reference stays valid.
     */
    private List<ConsultCollectionEntity.DataBean.ContentBean> consults = new ArrayList<>();
    private FaqApi repository = new FaqApi();

    /**
     * Returns without changing anything when the response, its data or its content is null, which
     * also leaves load-more and the footer listener as they were.
     */
    private void showConsults(final ConsultCollectionEntity collection) {
        if (collection == null || collection.getData() == null || collection.getData().getContent() == null)
            return;
        refreshView.setLoadMoreEnable(collection.getData().isMore());
        // Registered again for each page, so the listener always requests the page after the one
        // just shown. The flag must be a numeric string, since Integer.parseInt throws otherwise,
        // and each loaded page calls back into showConsults.
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView refreshView) {
                repository.getFaqListByFlag(Integer.parseInt(collection.getData().getMore_params().getFlag()),
                        new RequestCallback<ConsultCollectionEntity>() {
                            @Override
                            public void onSuccess(ConsultCollectionEntity collection) {
                                super.onSuccess(collection);
                                showConsults(collection);
                                ConsultCollectionActivity.this.refreshView.onFooterRefreshComplete();
                            }
                        });
            }
        });
        consultAdapter.addData(collection.getData().getContent());
    }

    private void clearConsults() {
        // The size is read before removal so the notification covers the old range; for example,
        // 20 items gives notifyItemRangeRemoved(0, 20).
        int len = consults.size();
        consults.removeAll(consults);
        consultAdapter.notifyItemRangeRemoved(0, len);
    }

    @Override
    protected void initData(final android.os.Bundle savedInstanceState) {
        repository.getAllFaqs(new RequestCallback<ConsultCollectionEntity>() {
            @Override
            public void onSuccess(ConsultCollectionEntity collection) {
                super.onSuccess(collection);
                showConsults(collection);
                refreshView.onHeaderRefreshComplete();
            }
        });


        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView headerView) {
                clearConsults();
                // Reloads by running initData again, which fetches the first page and sets this
                // listener anew.
                initData(savedInstanceState);
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_consult_collection);
        titleBar.setTitle("我的咨询");

        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        consultAdapter = new ConsultCollectionAdapter(this, consults);
        recyclerView.setAdapter(consultAdapter);
    }
}
