/*
 * Shows the user's consultations in a recycler view with pull-down refresh and a load-more footer.
 * initView builds the adapter over consultList. initData registers the header refresh and requests
 * the page with flag 0. Each returned page goes through loadConsults, which turns load-more on or
 * off from isMore, points the footer at the next flag and appends the content through the adapter.
 * Pulling down clears the list and runs initData again.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.os.Bundle;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.QuestionApi;
import com.belvalin.hs.healthcloud.patient.entity.MyCosultEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 我的咨询
 */
public class MyConsultActivity extends BaseActivity {

    private BaseRecyclerView recyclerView;
    private PullToRefreshView refreshView;
    private MyConsultAdapter consultAdapter;
    /**
     * Handed to the adapter when it is created; clearList empties this same instance in place.
     */
    private List<MyCosultEntity.DataBean.ContentBean> consultList = new ArrayList<>();

    private QuestionApi consultApi = new QuestionApi();

    private void loadConsults(final MyCosultEntity consult) {
        // A null response, or one without data or content, is ignored and leaves the footer state
        // unchanged.
        if (consult != null) {
            if (consult.getData() != null && consult.getData().getContent() != null) {
                refreshView.setLoadMoreEnable(consult.getData().isMore());
                // The footer listener is replaced on each page with one that captures that page's
                // flag.
                if (consult.getData().isMore()) {
                    refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
                        @Override
                        public void onFooterRefresh(PullToRefreshView view) {

                            // The next page is this page's flag plus one, e.g. flag "2" requests
                            // 3; Integer.parseInt throws NumberFormatException on a non-numeric
                            // flag.
                            consultApi.getQuestionList(Integer.parseInt(consult.getData().getMore_params().getFlag()) + 1, new RequestCallback<MyCosultEntity>() {
                                @Override
                                public void onSuccess(MyCosultEntity data) {
                                    super.onSuccess(data);
                                    loadConsults(data);
                                }
                            });
                            // Completion is signalled right after the request is started, not when
                            // its result arrives.
                            view.onFooterRefreshComplete();
                        }
                    });
                }

                refreshAdapter(consult.getData().getContent());
            }
        }
    }

    private void refreshAdapter(List<MyCosultEntity.DataBean.ContentBean> content) {
        consultAdapter.addData(content);
    }

    private void clearList(){
        // The size is read before the removal so that notifyItemRangeRemoved covers every old row.
        int size = consultList.size();
        // Removing the list's own elements from itself leaves it empty.
        consultList.removeAll(consultList);
        consultAdapter.notifyItemRangeRemoved(0,size);
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                clearList();
                // Running initData again adds a new header listener and requests flag 0, whose
                // result is appended to the emptied list.
                initData(savedInstanceState);

                //通知控件结束刷新
                refreshView.onHeaderRefreshComplete();
            }
        });
        // The first page is requested with flag 0.
        consultApi.getQuestionList(0, new RequestCallback<MyCosultEntity>() {
            @Override
            public void onSuccess(MyCosultEntity data) {
                super.onSuccess(data);
                loadConsults(data);
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_myconsult);
        titleBar.setTitle("我的咨询");
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        consultAdapter = new MyConsultAdapter(this,consultList);
        recyclerView.setAdapter(consultAdapter);
    }

}
