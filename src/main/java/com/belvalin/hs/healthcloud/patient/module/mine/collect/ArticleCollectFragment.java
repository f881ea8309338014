/*
 * Shows the user's favourite articles in a pull-to-refresh list with a swipe delete action, and
 * keeps that list in step with ArticleFavorChangeEvent posted on the EventBus. initData creates an
 * empty ArticleListResponse and asks for the first page. loadData passes each result through
 * response.refresh, then shows the empty view, builds the adapter once, or hands the existing
 * adapter the updated list. Tapping a row records the item and its index before opening its url. A
 * confirmed swipe delete calls the favourite toggle API and, on success, posts a removal event
 * instead of editing the list, and onEvent then removes the article or puts the last opened one
 * back.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.collect;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.OnSwipeMenuItemClickListener;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenu;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuBridge;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuCreator;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuItem;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuRecyclerView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ArticleApi;
import com.belvalin.hs.healthcloud.patient.entity.ArticleItem;
import com.belvalin.hs.healthcloud.patient.entity.ArticleListResponse;
import com.belvalin.hs.healthcloud.patient.entity.event.ArticleFavorChangeEvent;
import com.belvalin.hs.healthcloud.patient.module.article.ArticleAdapter;

import java.util.HashMap;
import java.util.List;

public class ArticleCollectFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView refreshView;

    private SwipeMenuRecyclerView recyclerView;

    private ArticleListResponse response;

    private ArticleAdapter adapter;

    /**
     * Last article opened from the list, kept so that a later favour event for it can put it back.
     */
    private ArticleItem selectedItem;

    /**
     * Index of selectedItem at the moment it was tapped, 0 until any row is tapped; onEvent
     * reinserts at this index.
     */
    private int position;

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so events reach this fragment only while
        // its view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_my_collect_article, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {
        refreshView = (PullToRefreshView) findView(R.id.pull_view);
        recyclerView = (SwipeMenuRecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        refreshView.setLoadMoreEnable(true);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        setupSwipeMenu();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must exist before the first request, because loadData reads more_params from it and its
        // success path calls refresh on it.
        response = new ArticleListResponse();
        loadData(0);
    }

    // loadType: 0 = initial load, 1 = pull-down refresh, 2 = load more
    private void loadData(final int loadType) {
        HashMap params = null;

        // Only load more sends the paging params kept from the previous response; initial load and
        // refresh send null params and get the first page.
        if (loadType == 2) {
            params = response.more_params;
        }

        new ArticleApi().getFavoriteArticles(params, new ResponseCallback<ArticleListResponse>(this, loadType) {
            @Override
            public void onSuccess(ArticleListResponse data) {
                super.onSuccess(data);
                // The load type tells refresh how to combine this page with the kept list, and
                // every branch below reads the list after that.
                response.refresh(loadType, data);
                if (response.isListEmpty()) {
                    showEmpty(true, "您还没有收藏", R.mipmap.ic_no_fav);
                } else if (adapter == null) {
                    adapter = new ArticleAdapter(activity, response.getList());
                    adapter.setItemClickListener(itemClickListener);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setData(response.getList());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the spinner that started this request: load more used the footer, while
                // initial load and refresh used the header.
                if (loadType == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }

                // Footer loading stays enabled only while the kept response reports more pages.
                refreshView.setLoadMoreEnable(response.more);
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

    private ArticleAdapter.OnItemClickListener itemClickListener = new ArticleAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            // The row and its index are stored before the url opens, so onEvent can restore this
            // article if it is favourited again.
            if (response !=null && response.getList().size() > 0) {
                selectedItem = response.getList().get(position);
                ArticleCollectFragment.this.position = position;
                IntentUtils.openUrl(activity, selectedItem.url);
            }
        }
    };

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Each row gets a single delete item on its right side, 65 dp wide.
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
            UiUtils.showConfirmDialog(activity, "提示", "您确定要删除该文章收藏吗？", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up when the dialog is confirmed, using the adapter
                    // position that the swipe reported.
                    ArticleItem item = response.getList().get(adapterPosition);
                    unfavorite(item);
                }
            });
        }
    };

    private void unfavorite(final ArticleItem article) {
        // A loading dialog is shown in onStart and dismissed in onFinish around the request.
        new ArticleApi().toggleFavoriteArticle(article.id, article.url, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(activity);
            }

            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
                // The list is not edited here; this fragment's own onEvent, like any other
                // subscriber, removes the article when the event arrives.
                EventBus.getDefault().post(new ArticleFavorChangeEvent(article.id, false));
                recyclerView.closeMenu();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(activity);
            }
        });
    }

    public void onEvent(ArticleFavorChangeEvent event) {
        if (!event.isFavor) {
            List<ArticleItem> items = response.getList();
            // Only the first article with a matching id is removed, and the return right after the
            // removal keeps the loop from running over shifted indices.
            for (int i=0; i<items.size(); i++) {
                if (items.get(i).id.equals(event.id)) {
                    response.getList().remove(i);
                    adapter.notifyDataSetChanged();
                    if (response.getList().size() == 0) {
                        // Once the last article is gone the no-data view is shown, and tapping it
                        // reloads from the first page.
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
            // add(position, item) accepts indices from 0 to size, so the check keeps position in
            // that range. For example, with three articles a saved index of 3 appends the item,
            // while an index of 5 skips the reinsertion. contains relies on ArticleItem's equals
            // to prevent a duplicate.
            if (position >= 0 && selectedItem != null && selectedItem.id.equals(event.id)
                    && position <= response.getList().size() && !response.getList().contains(selectedItem)) {
                response.getList().add(position, selectedItem);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
