/*
 * Shows the user's own topics as a paged list with pull-to-refresh, opens a tapped topic's detail
 * screen, and keeps the list in step with EventBus events. A "ban_status" of "-1" shows a ban
 * notice. Otherwise loadTopics merges each page into one TopicListResponse, whose more_params and
 * more flag drive paging. The fragment registers with the default EventBus when its content view
 * is created and unregisters in onDestroy. While registered, a change event edits the list in
 * place, a publish event reloads it from scratch, and a user update event refreshes it. The tapped
 * topic and its index are remembered so that a later change event can restore it.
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
import com.belvalin.hs.healthcloud.patient.entity.TopicItem;
import com.belvalin.hs.healthcloud.patient.entity.TopicListResponse;
import com.belvalin.hs.healthcloud.patient.entity.event.TopicChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.TopicPublishEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.healthcloud.patient.module.circle.TopicDetailActivity;
import com.belvalin.hs.healthcloud.patient.module.circle.TopicListAdapter2;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class MyTopicFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;

    private TopicListAdapter2 adapter;
    private ImageLoader loader;
    private TopicListResponse topicResponse;

    /**
     * Set on each tap and read by the change-event handler. clickedPosition starts at 0.
     */
    private TopicItem clickedTopic;
    private int clickedPosition;

    public static MyTopicFragment newInstance(String banStatus) {
        MyTopicFragment fragment = new MyTopicFragment();
        Bundle args = new Bundle();
        args.putString("ban_status", banStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Matched by the unregister call in onDestroy. The de.greenrobot EventBus delivers events
        // to the public methods named onEvent below, choosing one by event type.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_my_topic, null, false);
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
                // Both fields are set even when the item is null. In that case a later change
                // event returns without inserting anything.
                clickedTopic = topicResponse.getList().get(position);
                clickedPosition = position;
                if (clickedTopic != null) {
                    startActivity(new Intent(activity, TopicDetailActivity.class)
                            .putExtra("topic_id", clickedTopic.id));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loader = new ImageLoader(activity);
        topicResponse = new TopicListResponse();

        String banStatus = (String) getArguments().get("ban_status");
        if ("-1".equals(banStatus)) {
            // The notice goes into the root view with no retry action, and no load runs.
            UiUtils.showNoData((ViewGroup) rootView, "您已被管理员永久禁言～", R.mipmap.ic_empty_ban, null);
        } else {
            loadTopics(0);
        }
    }

    // mode 0 is the first load, 1 a pull-down refresh, 2 the next page
    private void loadTopics(final int mode) {
        HashMap moreParams = null;
        // Only next-page requests send the paging values kept from earlier responses. Modes 0 and
        // 1 pass null.
        if (mode == 2) {
            moreParams = topicResponse.more_params;
        }

        new BbsUserApi().loadUserTopics(moreParams, new ResponseCallback<TopicListResponse>(this, mode) {
            @Override
            public void onSuccess(TopicListResponse result) {
                super.onSuccess(result);
                // refresh merges the result according to mode. Its returned count goes to
                // updateList along with the merged list.
                int insertedCount = topicResponse.refresh(mode, result);

                // If the merged list is empty, the empty view is shown. Otherwise the adapter is
                // built once around the list object, and later loads update it.
                if (topicResponse.isListEmpty()) {
                    showEmpty(true, activity.getResources().getString(R.string.bbs_topic_empty), R.mipmap.ic_empty_topic);
                } else {
                    if (adapter == null) {
                        adapter = new TopicListAdapter2(activity, topicResponse.getList(),2);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateList(topicResponse.getList(), insertedCount);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Completes the footer indicator for mode 2 and the header indicator otherwise.
                // Load-more then follows the merged more flag.
                if (mode == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
                refreshView.setLoadMoreEnable(topicResponse.more);
            }

            @Override
            public void onReload() {
                // A reload starts over as a first load.
                super.onReload();
                loadTopics(0);
            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadTopics(2);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadTopics(1);
    }

    /**
     * A delete removes the first topic with a matching id and stops, so the loop never continues
     * over a shifted list. If that empties the list, the empty view appears with a tap to reload.
     * Any other change reinserts the last tapped topic at its old index, and does nothing if no
     * topic was tapped or it is still in the list.
     */
    public void onEvent(final TopicChangeEvent event) {
        if (event.isDel) {
            List<TopicItem> topicItems = topicResponse.getList();
            for (int i = 0; i < topicItems.size(); i++) {
                if (topicItems.get(i).id.equals(event.topicId)) {
                    topicResponse.getList().remove(i);
                    adapter.notifyDataSetChanged();

                    if (topicResponse.getList().size() == 0) {
                        UiUtils.showNoData((ViewGroup) rootView, activity.getResources().getString(R.string.bbs_topic_empty),
                                R.mipmap.ic_no_fav, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadTopics(0);
                                    }
                                });
                    }
                    break;
                }
            }

        } else {
            // contains relies on TopicItem equality, and this check keeps a topic that is still
            // listed from being added twice.
            if (clickedPosition < 0 || clickedTopic == null
                    || topicResponse.getList().contains(clickedTopic)) {
                return;
            }
            // Puts the topic back at the row it was tapped from. For example, a topic tapped at
            // index 3 and later removed is reinserted at index 3.
            topicResponse.getList().add(clickedPosition, clickedTopic);
            adapter.notifyDataSetChanged();
        }
    }

    public void onEvent(TopicPublishEvent event) {
        // Publishing a topic triggers a full first load (mode 0), so the new topic comes from the
        // server.
        loadTopics(0);
    }

    public void onEvent(UserUpdateEvent event) {
        // A user update runs as a header refresh (mode 1), so onFinish completes the header
        // indicator afterwards.
        loadTopics(1);
    }
}
