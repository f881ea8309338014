/*
 * Lists the topics of one circle tab, paging through ForumApi.listCircleTopics into a
 * TopicListResponse that gathers the results and feeds a TopicListAdapter2. newInstance packs its
 * inputs into the argument Bundle and logs a tab click with ActionTracker and StatService each
 * time it is called. initData reads those arguments, adds a pinned-topics header on the first tab,
 * creates the response holder and starts the first load. It relies on bindViews having already
 * found the pull-to-refresh view and the recycler view. Pulling down reloads (type 1), pulling
 * past the end loads more (type 2), and tapping a row opens TopicDetailActivity.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.entity.CircleList;
import com.belvalin.hs.healthcloud.patient.entity.TopicItem;
import com.belvalin.hs.healthcloud.patient.entity.TopicListResponse;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.common.view.FitHeightListView;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Desc 圈子主题列表Fragment
 */
public class CircleTopicListFragment extends BaseFragment {

    /**
     * Tab index; only position 0 can show the pinned-topics header.
     */
    private int position;
    private String circleId;
    private String tabId;
    private CircleList circleList;
    private BaseRecyclerView recyclerView;
    /**
     * Created on the first successful non-empty load; later loads update it in place.
     */
    private TopicListAdapter2 adapter;
    /**
     * Holds the accumulated list; its more flag and more_params drive load-more. It must exist
     * before any loadTopics call.
     */
    private TopicListResponse topicResponse;
    private PullToRefreshView refreshView;

    public static CircleTopicListFragment newInstance(BaseActivity activity, int postion, CircleList circleList,
                                                      String circleId, String tabId) {
        Bundle bd = new Bundle();
        CircleTopicListFragment f = new CircleTopicListFragment();
        // The key spelled "postion" must match the one read back in initData.
        bd.putInt("postion", postion);
        bd.putSerializable("circle_list", circleList);
        bd.putString("circle_id", circleId);
        bd.putString("tab_id", tabId);
        f.setArguments(bd);

        // Click logs carry the circle id as group. Tab ids "0", "-1" and "-2" each log their own
        // button name, and any other id logs nothing.
        HashMap<String, String> params = new HashMap<>();
        params.put("group", circleId);
        if ("0".equals(tabId) ) { // 全部
            ActionTracker.logClick("page_jkq_group", "button_qb", params);
        } else if ("-1".equals(tabId)) { // 精华
            ActionTracker.logClick("page_jkq_group", "button_jh", params);
        } else if ("-2".equals(tabId)) { // 最新
            ActionTracker.logClick("page_jkq_group", "button_xx", params);
        }

        // The same three tab ids each send one StatService event under a shared event name,
        // differing only in the click property; other ids send none.
        Properties properties = new Properties();
        if ("0".equals(tabId) ) { // 全部
            properties.setProperty("click", "qb");
            StatService.trackCustomKVEvent(activity, "JkyCircleHomeCreamTab", properties);
        } else if ("-1".equals(tabId)) { // 精华
            properties.setProperty("click", "jh");
            StatService.trackCustomKVEvent(  activity, "JkyCircleHomeCreamTab", properties);
        } else if ("-2".equals(tabId)) { // 最新
            properties.setProperty("click", "zx");
            StatService.trackCustomKVEvent(activity, "JkyCircleHomeCreamTab", properties);
        }
        return f;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_circle_list, null);
    }

    // loadType: 0 = initial load, 1 = pull to refresh, 2 = load more
    private void loadTopics(final int loadType) {
        // Null params request the first page; for loadType 2 the more_params from the previous
        // response continue the paging.
        HashMap<String, String> params = null;
        if (loadType == 2) {
            params = topicResponse.more_params;
        }
        ForumApi.getInstance().listCircleTopics(circleId, tabId, params, new ResponseCallback<TopicListResponse>(this, loadType) {
            @Override
            public void onSuccess(TopicListResponse topicListResponse) {
                super.onSuccess(topicListResponse);
                // refresh merges the new page into topicResponse according to loadType and returns
                // the int that updateList receives as the increase.
                int increase = topicResponse.refresh(loadType, topicListResponse);
                // An empty list shows the empty state and leaves any existing adapter untouched.
                if (topicResponse.isListEmpty()) {
                    showEmpty(true);
                } else {
                    // The adapter is built only once and is given topicResponse's list; later
                    // successes call updateList on it.
                    if (adapter == null) {
                        adapter = new TopicListAdapter2(activity, topicResponse.getList(), 0, tabId);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateList(topicResponse.getList(), increase);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Views are touched only while isAlive() holds, because this callback can arrive
                // after the fragment has left the screen.
                if (isAlive()) {
                    // Stop the spinner that matches the gesture: the footer for load-more, and the
                    // header for initial and pull-down loads.
                    if (loadType == 2) {
                        refreshView.onFooterRefreshComplete();
                    } else {
                        refreshView.onHeaderRefreshComplete();
                    }

                    // The end-of-list footer appears only after a successful, non-empty load with
                    // no further page; in every other case any footer is removed.
                    if (topicResponse.more || topicResponse.isListEmpty() || !success) {
                        recyclerView.setFooterView(null);
                    } else {
                        // The footer is a TextView styled in code with the Calligraphy default
                        // font, 12sp text and XL padding on all sides.
                        TextView footerView = new TextView(activity);
                        uk.co.chrisjenx.calligraphy.CalligraphyUtils.applyFontToTextView(activity, footerView, uk.co.chrisjenx.calligraphy.CalligraphyConfig.get().getFontPath());
                        footerView.setTextColor(activity.getResources().getColor(R.color.tc3));
                        footerView.setBackgroundResource(R.color.bc2);
                        footerView.setTextSize(12);
                        int padding = activity.getResources().getDimensionPixelSize(R.dimen.XL);
                        footerView.setPadding(padding, padding, padding, padding);
                        footerView.setGravity(Gravity.CENTER);
                        footerView.setText("没有更多内容了");
                        recyclerView.setFooterView(footerView);
                    }
                    // Load-more stays enabled only while the response reports more pages.
                    refreshView.setLoadMoreEnable(topicResponse.more);
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry restarts from the first page, whatever load type failed.
                loadTopics(0);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        circleList = (CircleList) getArguments().getSerializable("circle_list");
        position = getArguments().getInt("postion");
        circleId = getArguments().getString("circle_id");
        tabId = getArguments().getString("tab_id");

        // 置顶主题
        final List<CircleList.TopTopics> topTopics = circleList.topTopics;
        // The pinned header is added only on tab position 0, and only when pinned topics exist.
        if (position == 0 && topTopics != null && topTopics.size() > 0) {
            // recyclerView must already be bound here, so bindViews has to have run before
            // initData.
            View topView = LayoutInflater.from(activity).inflate(R.layout.layout_cirle_top, null);
            FitHeightListView listView = (FitHeightListView) topView.findViewById(R.id.fitLv_top_circle);
            recyclerView.setHeaderView(topView);
            listView.setAdapter(new TopicListAdapter(activity, topTopics));
            listView.setOnItemClickListener(new FitHeightListView.OnItemClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View view, int index) {
                    // index is the row within topTopics, separate from the recycler's own
                    // positions.
                    CircleList.TopTopics topTopic = topTopics.get(index);
                    Intent intent = new Intent(activity, TopicDetailActivity.class);
                    intent.putExtra("topic_id", topTopic.id);
                    intent.putExtra("is_from_circle", true);
                    openActivity(intent, true);
                }
            });
        }

        // A fresh holder is needed before loadTopics(0), because both the request and its callback
        // read it.
        topicResponse = new TopicListResponse();
        loadTopics(0);
    }

    @Override
    protected void bindViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadTopics(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadTopics(2);
            }
        });
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View v, int position, long id) {
                HashMap<String, String> params = new HashMap<>();
                params.put("group", circleId);
                // The tapped topic's id goes into the click log and, read again from the same
                // list, into the detail Intent.
                TopicItem topic = topicResponse.getList().get(position);
                params.put("id", topic.id);
                ActionTracker.logClick("page_jkq_group", "topic", params);

                openActivity(new Intent(activity, TopicDetailActivity.class)
                        .putExtra("topic_id", topicResponse.getList().get(position).id)
                        .putExtra("is_from_circle", true), true);
            }
        });
    }
}
