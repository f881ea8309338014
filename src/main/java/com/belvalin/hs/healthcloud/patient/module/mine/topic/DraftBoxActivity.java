/*
 * Lists the current user's unsent topic drafts. A swipe and a confirmation delete a draft, and a
 * tap opens the draft in PublishTopicActivity. Drafts come from TopicDraftStore as one
 * TopicDraftData, whose topicPostMap holds a list per user id. loadDrafts points posts at the
 * current user's list object inside that map, so removing an entry from posts also changes draft,
 * and saving draft persists the removal. loadDrafts uses recyclerView and emptyContainer, which
 * initViews sets up. When PublishTopicActivity returns RESULT_OK for request 1001, the list is
 * reloaded from the store.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.OnSwipeMenuItemClickListener;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenu;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuBridge;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuCreator;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuItem;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuRecyclerView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.TopicDraftData;
import com.belvalin.hs.healthcloud.patient.entity.TopicPost;
import com.belvalin.hs.healthcloud.patient.module.circle.PublishTopicActivity;
import com.belvalin.hs.healthcloud.patient.storage.TopicDraftStore;

import java.util.ArrayList;
import java.util.List;

public class DraftBoxActivity extends BaseActivity {

    private FrameLayout emptyContainer;
    private SwipeMenuRecyclerView recyclerView;
    private DraftAdapter adapter;

    private TopicDraftStore draftStore;
    /**
     * Holds the whole stored object for every user. A delete writes this object back to the store.
     */
    private TopicDraftData draft;
    /**
     * Starts empty and is replaced on each load by the list object stored in draft's map.
     */
    private List<TopicPost> posts = new ArrayList<>();

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(DraftBoxActivity.this)
                    .setBackground(R.drawable.bg_swpie_delete)
                    .setImage(R.mipmap.ic_sliding_delete)
                    .setWidth(UiUtils.dpToPx(65))
                    .setHeight(-1);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    private OnSwipeMenuItemClickListener swipeMenuClickListener = new OnSwipeMenuItemClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, final int position, int menuPosition, int direction) {
            // Nothing is removed until the user confirms. position is the row whose menu was
            // tapped.
            UiUtils.showConfirmDialog(DraftBoxActivity.this, "提示", "您确定要删除该草稿吗？", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because posts is the map's own list, the saveDraft call right after the
                    // remove writes the shortened list. The adapter then gets the new data, and
                    // the open swipe menu is closed.
                    posts.remove(position);
                    draftStore.saveDraft(draft);
                    adapter.setData(posts);
                    recyclerView.closeMenu();
                    // When the last draft is deleted, the empty view appears, and tapping it
                    // reloads from the store.
                    if (posts.isEmpty()) {
                        UiUtils.showNoData(emptyContainer, getResources().getString(R.string.bbs_draft_empty),
                                R.mipmap.ic_empty_topic, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadDrafts(0);
                                    }
                                });
                    }
                }
            });
        }
    };

    private DraftAdapter.DraftItemClickListener adapterClickListener = new DraftAdapter.DraftItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // position indexes posts, which is the list the adapter shows. The draft and its index
            // go out as the "topic_post" and "position" extras, and 1001 matches the check in
            // onActivityResult.
            TopicPost post = posts.get(position);
            if (post != null) {
                startActivityForResult(
                        new Intent(DraftBoxActivity.this, PublishTopicActivity.class)
                                .putExtra("topic_post", post)
                                .putExtra("position", position),
                        1001);
            }
        }
    };

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_draft_box);
        titleBar.setTitle("草稿箱");
        emptyContainer = (FrameLayout) findViewById(R.id.fl_container);

        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupSwipeMenu();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        draftStore = new TopicDraftStore();
        loadDrafts(0);
    }

    private void loadDrafts(int mode) {
        // The store is read again on every call, so changes saved by the publish screen appear
        // after a reload.
        draft = draftStore.getDraft();
        // With no stored object at all, the empty view appears, and tapping it retries the whole
        // load.
        if (draft == null) {
            UiUtils.showNoData(emptyContainer, getResources().getString(R.string.bbs_draft_empty),
                    R.mipmap.ic_empty_topic, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDrafts(0);
                        }
                    });
            return;
        }

        // drafts are stored per user id
        posts = draft.topicPostMap.get(UserManager.getInstance().getCurrentUser().uid);
        if (posts == null || posts.isEmpty()) {
            // A missing list becomes an empty one, so the delete and tap handlers still have a
            // list to work on. An existing adapter is emptied so that rows from an earlier load do
            // not remain.
            if (posts == null) {
                posts = new ArrayList<>();
            }
            if (adapter != null) {
                adapter.setData(posts);
            }
            UiUtils.showNoData(emptyContainer, getResources().getString(R.string.bbs_draft_empty),
                    R.mipmap.ic_empty_topic, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDrafts(0);
                        }
                    });
            return;
        }

        // The adapter and its tap listener are created on the first non-empty load only. Later
        // loads just pass the new list to the adapter.
        if (adapter == null) {
            adapter = new DraftAdapter(this, posts);
            adapter.setItemClickListener(adapterClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(posts);
        }
    }

    private void setupSwipeMenu() {
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(swipeMenuClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // Only a successful return reloads the list. A non-empty "publish_msg" extra is then
            // shown in a dialog.
            if (resultCode == RESULT_OK) {
                loadDrafts(0);

                if (data != null) {
                    String publishMsg = data.getStringExtra("publish_msg");
                    if (!TextUtils.isEmpty(publishMsg)) {
                        UiUtils.showAlertDialog(this, "", publishMsg, "确定", null);
                    }
                }
            }
        }
    }
}
