/*
 * Shows the replies loaded through BbsUserApi.loadUserComments as a paged list with
 * pull-to-refresh, and opens the replied topic at the reply's floor when a row is tapped. The
 * "ban_status" argument set by newInstance decides what happens at start. "-1" shows a
 * permanent-ban notice and loads nothing, and any other value starts loadReplies(0). A single
 * ReplyWithYuantieListResponse accumulates results, because each result is merged into it by
 * refresh(mode, result). Its list feeds the adapter, its more_params feed the next-page request,
 * and its more flag controls whether the footer can load more. Pulling the header runs mode 1 and
 * pulling the footer runs mode 2.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.BbsUserApi;
import com.belvalin.hs.healthcloud.patient.entity.Reply;
import com.belvalin.hs.healthcloud.patient.entity.ReplyWithYuantieListResponse;
import com.belvalin.hs.healthcloud.patient.module.circle.ReplyWithYuanTieAdapter;
import com.belvalin.hs.healthcloud.patient.module.circle.TopicDetailActivity;

import java.util.HashMap;

public class MyReplyFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;

    private ReplyWithYuanTieAdapter adapter;
    private ImageLoader loader;
    /**
     * Created in initData before any load, and kept for the fragment's life. It holds the merged
     * list and the paging state.
     */
    private ReplyWithYuantieListResponse replyResponse;

    public static MyReplyFragment newInstance(String banStatus) {
        MyReplyFragment fragment = new MyReplyFragment();
        Bundle args = new Bundle();
        args.putString("ban_status", banStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_reply, null, false);
    }

    @Override
    protected void initViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        refreshView.setLoadMoreEnable(true);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Indexes the same list object that was handed to the adapter, so row positions
                // and items line up.
                Reply item = replyResponse.getList().get(position);
                startActivity(new Intent(activity, TopicDetailActivity.class)
                        .putExtra("topic_id", item.topicId)
                        .putExtra("floor", item.floor));
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loader = new ImageLoader(activity);
        replyResponse = new ReplyWithYuantieListResponse();

        String banStatus = (String) getArguments().get("ban_status");
        if ("-1".equals(banStatus)) {
            // The notice is drawn into the fragment's root view with no retry action.
            UiUtils.showNoData((ViewGroup) rootView, "您已被管理员永久禁言～", R.mipmap.ic_empty_ban, null);
        } else {
            loadReplies(0);
        }
    }

    // mode 0 is the first load, 1 a pull-down refresh, 2 the next page
    private void loadReplies(final int mode) {
        HashMap moreParams = null;
        // Only next-page requests send more_params, the paging values kept from earlier responses.
        // Modes 0 and 1 pass null.
        if (mode == 2) {
            moreParams = replyResponse.more_params;
        }

        new BbsUserApi().loadUserComments(moreParams, new ResponseCallback<ReplyWithYuantieListResponse>(this, mode) {
            @Override
            public void onSuccess(ReplyWithYuantieListResponse result) {
                super.onSuccess(result);
                // refresh merges the result according to mode and returns a count, which is passed
                // to updateList together with the merged list.
                int insertedCount = replyResponse.refresh(mode, result);

                // If the merged list is empty, the empty view is shown. Otherwise the adapter is
                // created once around the list object, and later loads update it.
                if (replyResponse.isListEmpty()) {
                    showEmpty(true, activity.getResources().getString(R.string.bbs_reply_empty), R.mipmap.ic_empty_reply);
                } else {
                    if (adapter == null) {
                        adapter = new ReplyWithYuanTieAdapter(activity, replyResponse.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateList(replyResponse.getList(), insertedCount);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The indicator that matches the mode is completed: the footer for mode 2, the
                // header for modes 0 and 1. Load-more then follows the merged more flag, so the
                // footer stops loading once more is false.
                if (mode == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                refreshView.setLoadMoreEnable(replyResponse.more);
            }

            @Override
            public void onReload() {
                // A reload starts over as a first load (mode 0).
                super.onReload();
                loadReplies(0);
            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadReplies(2);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadReplies(1);
    }
}
