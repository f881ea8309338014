/*
 * Shows the user's favourite forum topics in a pull-to-refresh list with a swipe delete action,
 * and keeps that list in step with TopicFavorChangeEvent posted on the EventBus. initData creates
 * an empty TopicListResponse and asks BbsUserApi for the first page. Each result passes through
 * topicResponse.refresh and then leads to the empty view, a new TopicCollectAdapter, or setData.
 * Tapping a row records the topic and its index and opens TopicDetailActivity. A confirmed swipe
 * delete calls ForumApi and, on success, posts a removal event, and onEvent then removes or
 * reinserts topics, using hasTopic to avoid a duplicate.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.OnSwipeMenuItemClickListener;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeItemDecoration;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenu;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuBridge;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuCreator;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuItem;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuRecyclerView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.BbsUserApi;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.entity.TopicItem;
import com.belvalin.hs.healthcloud.patient.entity.TopicListResponse;
import com.belvalin.hs.healthcloud.patient.entity.event.TopicFavorChangeEvent;
import com.belvalin.hs.healthcloud.patient.module.circle.TopicDetailActivity;

import java.util.HashMap;
import java.util.List;

public class TopicCollectFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{

    private PullToRefreshView refreshView;

    private SwipeMenuRecyclerView recyclerView;

    private TopicCollectAdapter adapter;

    /**
     * Holds the list, the more flag and the paging params across loads; every list change in this
     * fragment goes through its getList.
     */
    private TopicListResponse topicResponse;

    /**
     * Topic last opened from the list; a favour event with its id puts it back.
     */
    private TopicItem selectedTopic;

    /**
     * Index of selectedTopic when it was tapped, 0 until then; onEvent limits it to the list size
     * before reinserting.
     */
    private int position;


    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so events reach this fragment only while
        // its view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_my_collect_topic, null, false);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base class tears the view down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void initViews() {
        refreshView = (PullToRefreshView) findView(R.id.pull_view);
        recyclerView = (SwipeMenuRecyclerView) findView(R.id.recycler_view);
        recyclerView = (SwipeMenuRecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // This list adds a SwipeItemDecoration to its rows, which the article list does not.
        recyclerView.addItemDecoration(new SwipeItemDecoration());

        refreshView.setLoadMoreEnable(true);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        setupSwipeMenu();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must exist before the first request, since loadData reads more_params from it and its
        // success path calls refresh on it.
        topicResponse = new TopicListResponse();
        loadData(0);
    }


    // loadType: 0 = initial load, 1 = pull-down refresh, 2 = load more
    private void loadData(final int loadType) {
        HashMap params = null;

        // Only load more sends the paging params from the last response; initial load and refresh
        // send null params and get the first page.
        if (loadType == 2) {
            params = topicResponse.more_params;
        }

        new BbsUserApi().loadCollectedTopics(params, new ResponseCallback<TopicListResponse>(this, loadType) {
            @Override
            public void onSuccess(TopicListResponse data) {
                super.onSuccess(data);
                // The load type tells refresh how to combine this page with the kept list, and the
                // branches below read the list after that.
                topicResponse.refresh(loadType, data);
                if (topicResponse.isListEmpty()) {
                    showEmpty(true, "您还没有收藏", R.mipmap.ic_no_fav);
                } else if (adapter == null) {
                    adapter = new TopicCollectAdapter(activity, topicResponse.getList());
                    adapter.setClickListener(itemClickListener);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setData(topicResponse.getList());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Uses the footer spinner for load more and the header spinner for the other two
                // load types.
                if (loadType == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }

                // Load more stays enabled only while the response reports that more pages exist.
                refreshView.setLoadMoreEnable(topicResponse.more);
            }


            @Override
            public void onReload() {
                super.onReload();
                // Retrying after an error starts again from the first page.
                loadData(0);
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData(1);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadData(2);
    }

    private TopicCollectAdapter.OnTopicClickListener itemClickListener = new TopicCollectAdapter.OnTopicClickListener() {

        @Override
        public void onItemClick(int position) {
            // Recording the row and its index before opening the detail screen lets onEvent
            // restore this topic if it is favourited again.
            if (topicResponse !=null && topicResponse.getList().size() > 0) {
                selectedTopic = topicResponse.getList().get(position);
                TopicCollectFragment.this.position = position;
                if (selectedTopic != null) {
                    // The detail screen receives only the topic id, under the key topic_id.
                    startActivity(new Intent(activity, TopicDetailActivity.class)
                            .putExtra("topic_id", selectedTopic.id));
                }
            }
        }

    };

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Every row view type gets a single delete item on its right side, 65 dp wide.
            SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
                    .setBackground(R.drawable.bg_swpie_delete)
                    .setImage(R.mipmap.ic_sliding_delete)
                    .setWidth(UiUtils.dpToPx(65))
                    .setHeight(-1);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    private void setupSwipeMenu() {
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
    }

    private OnSwipeMenuItemClickListener swipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, final int adapterPosition, int menuPosition, int direction) {
            UiUtils.showConfirmDialog(activity, "提示", "您确定要删除该话题收藏吗？", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The topic is looked up when the dialog is confirmed, using the adapter
                    // position that the swipe reported.
                    TopicItem item = topicResponse.getList().get(adapterPosition);
                    unfavorite(item);
                }
            });
        }
    };


    private void unfavorite(final TopicItem topic) {
        // collectTopic is called with only the id, and the event below posts false, so a
        // successful reply is treated as the favour being removed.
        ForumApi.getInstance().collectTopic(topic.id, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(activity);
            }

            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
                // The list is left to onEvent, which this fragment also receives, so every
                // subscriber handles the same removal.
                EventBus.getDefault().post(new TopicFavorChangeEvent(topic.id, false));
                recyclerView.closeMenu();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(activity);
            }
        });
    }

    /**
     * A removal event deletes the first topic with a matching id and shows the no-data view once
     * the list is empty. A favour event for the last opened topic reinserts it at its recorded
     * index, or at the end if the list has since shrunk, unless it is already listed.
     */
    public void onEvent(TopicFavorChangeEvent event) {
        if (!event.isFavor) {
            List<TopicItem> items = topicResponse.getList();
            // The loop stops at the first match, and returning right after remove keeps it from
            // running over shifted indices.
            for (int i=0; i<items.size(); i++) {
                if (items.get(i).id.equals(event.id)) {
                    topicResponse.getList().remove(i);
                    adapter.notifyDataSetChanged();
                    if (topicResponse.getList().size() == 0) {
                        // When the last topic is removed the no-data view is shown, and tapping it
                        // reloads the first page.
                        UiUtils.showNoData((ViewGroup) rootView, "您还没有收藏", R.mipmap.ic_no_fav, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData(0);
                            }
                        });
                    }
                    return;
                }
            }
        } else {
            if (position >= 0 && selectedTopic != null && selectedTopic.id.equals(event.id)
                    && !hasTopic(event.id)) {
                // For example, a topic opened at index 4 while the list now holds 2 topics gives
                // min(4, 2) = 2, so it is appended at the end.
                topicResponse.getList().add(Math.min(position, topicResponse.getList().size()), selectedTopic);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches on id using equals, so a reloaded copy of the same topic counts as already present.
     */
    private boolean hasTopic(Object id) {
        for (TopicItem item : topicResponse.getList()) {
            if (item.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

}
