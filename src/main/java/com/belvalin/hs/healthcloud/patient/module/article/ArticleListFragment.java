/*
 * Shows one category's article list with pull-to-refresh and load-more. newInstance packs a layout
 * id and the category into arguments, and onCreate unpacks them. The layout then drives inflation
 * and the category id drives every request. All pages are merged into one ArticleListResponse,
 * whose list is shared by the adapter and the click handler, so a row position maps straight to an
 * item; tapping a row opens its url.
 */
package com.belvalin.hs.healthcloud.patient.module.article;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ArticleApi;
import com.belvalin.hs.healthcloud.patient.entity.ArticleItem;
import com.belvalin.hs.healthcloud.patient.entity.ArticleListResponse;
import com.belvalin.hs.healthcloud.patient.entity.ArticleTab;

import java.util.HashMap;

public class ArticleListFragment extends BaseFragment {
    private PullToRefreshView pullView;
    private BaseRecyclerView recyclerView;
    /**
     * Accumulated state across loads: the merged list, the paging params for the next load and the
     * more flag.
     */
    private ArticleListResponse response;
    private ArticleTab tab;
    /**
     * Copied from tab in onCreate; null until then.
     */
    private String catId;
    private int layoutRes;
    /**
     * Created on the first non-empty result and reused afterwards.
     */
    private ArticleAdapter adapter;

    /**
     * The argument keys written here must match those read in onCreate.
     */
    public static ArticleListFragment newInstance(int layout, ArticleTab article_tab) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layout", layout);
        bundle.putSerializable("article_tab", article_tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Relies on onCreate having read layoutRes from the arguments first.
        return inflater.inflate(layoutRes, null, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A fresh container on each initData, so the first load starts from an empty list.
        response = new ArticleListResponse();
        loadPage(0);
    }

    @Override
    protected void initViews() {
        pullView = findView(R.id.pull_view);
        recyclerView = findView(R.id.recycler_view);
        pullView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Request type 1 reloads from the start.
                loadPage(1);
            }
        });
        pullView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Request type 2 continues from the stored paging params.
                loadPage(2);
            }
        });
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Indexes the same list the adapter displays, so click positions line up with
                // rows.
                ArticleItem item = response.getList().get(position);
                IntentUtils.openUrl(activity, item.url);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, layoutRes stays 0 and catId stays null.
        if (getArguments() != null) {
            layoutRes = getArguments().getInt("layout");
            tab = (ArticleTab) getArguments().getSerializable("article_tab");
            catId = tab.cat_id;
        }
    }

    /**
     * @param requestType 0 首次加载，1 下拉刷新，2 加载更多
     */
    private void loadPage(final int requestType) {
        // Only a load-more sends the paging params stored from the last response; types 0 and 1
        // pass null.
        HashMap<String, String> more_params = null;
        if (requestType == 2) {
            more_params = response.more_params;
        }
        new ArticleApi().getArticleList(catId, more_params, new ResponseCallback<ArticleListResponse>(pullView, requestType) {
            @Override
            public void onSuccess(ArticleListResponse articleListResponses) {
                super.onSuccess(articleListResponses);
                // refresh merges the new page according to the request type and returns how many
                // rows were added, which the adapter update uses.
                int addedCount = response.refresh(requestType, articleListResponses);
                if (response.getList().size() == 0) {
                    showEmpty(true);
                } else {
                    showEmpty(false);
                    // The adapter is created once, on the first non-empty result, and only
                    // refreshed after that, with the addedCount returned by refresh.
                    if (adapter == null) {
                        adapter = new ArticleAdapter(activity, response.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateList(response.getList(), addedCount);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops whichever indicator started this request, then enables load-more only
                // while the response reports more pages.
                if (requestType == 2) pullView.onFooterRefreshComplete();
                else pullView.onHeaderRefreshComplete();
                pullView.setLoadMoreEnable(response.more);
            }

            @Override
            public void onReload() {
                super.onReload();
                // A retry restarts as a first load.
                loadPage(0);
            }
        });
    }
}
