/*
 * Searches articles by keyword and shows the results in a pull-to-refresh list; tapping a row
 * opens that article's url. The keyword first comes from the launching intent. It is replaced
 * whenever the user presses Enter with non-empty text in the title field. Every load goes through
 * loadArticles, which merges the response into the shared articleList according to its load type.
 * The list's more flag then decides whether the footer may load another page. The adapter is built
 * on the first non-empty result and updated afterwards.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ArticleApi;
import com.belvalin.hs.healthcloud.patient.entity.ArticleItem;
import com.belvalin.hs.healthcloud.patient.entity.ArticleListResponse;
import com.belvalin.hs.healthcloud.patient.module.article.ArticleAdapter;

import java.util.HashMap;

public class SearchResultActivity extends BaseActivity {

    /**
     * Intent extra holding the search keyword; initView reads it through getExtras, so the
     * launching intent must carry extras.
     */
    public static String EXTRA_KEY="key";

    private ArticleAdapter articleAdapter;
    private String keyword;
    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private TextView rightTitle;
    private EditText titleEdit;

    /**
     * Holds the pages loaded so far plus the paging state (more and more_params) that the next
     * load-more request uses; initData creates it before the first load.
     */
    private ArticleListResponse articleList;

    // type: 0 initial load, 1 pull-down refresh, 2 load more
    private void loadArticles(final int type) {
        // Only a load-more request sends the parameters saved from the previous response; initial
        // and refresh requests pass null params.
        HashMap params = null;
        if (type == 2) {
            params = articleList.more_params;
        }
        // The request and its callbacks use keyword and refreshView, so initView must have set
        // both before any load is started.
        new ArticleApi().searchArticles(params,keyword,new ResponseCallback<ArticleListResponse>(refreshView,type) {

            @Override
            public void onSuccess(ArticleListResponse result) {
                super.onSuccess(result);
                // refresh merges the result into articleList according to type and returns the
                // number of new items, which is then handed to updateList.
                int newCount = articleList.refresh(type, result);
                // An empty list after merging shows the empty state and leaves any existing
                // adapter unchanged.
                if(articleList.getList().size() == 0){
                    this.showEmpty(true);
                } else {
                    // The adapter is created only once there is data; later loads pass the current
                    // list and the new count to the same adapter.
                    if (articleAdapter == null) {
                        articleAdapter = new ArticleAdapter(true, SearchResultActivity.this, articleList.getList());
                        recyclerView.setAdapter(articleAdapter);
                    } else {
                        articleAdapter.updateList(articleList.getList(), newCount);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // A load-more request was started from the footer and every other type from the
                // header, so the matching indicator is stopped; load-more then stays enabled only
                // while the merged list reports more pages.
                if(type == 2){
                    refreshView.onFooterRefreshComplete();
                }else{
                    refreshView.onHeaderRefreshComplete();
                }
                refreshView.setLoadMoreEnable(articleList.more);
            }

            @Override
            public void onReload() {
                super.onReload();
                // A reload requested through the callback always restarts with an initial load
                // (type 0), whatever type was running.
                loadArticles(0);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        articleList = new ArticleListResponse();
        loadArticles(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_searchresult);
        bindViews();
        keyword = getIntent().getExtras().getString(EXTRA_KEY);
        titleEdit.setText(keyword + "");
        setListeners();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        titleBar.setBackgroundResource(R.color.colorPrimary);
    }

    private void setListeners() {

        titleEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both key down and key up reach this listener; checking ACTION_UP makes one Enter
                // press start a single search.
                if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_UP){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    String key = titleEdit.getText().toString().trim();
                    // Text that is blank after trimming keeps the previous keyword and only shows
                    // a toast asking for input; otherwise the new keyword replaces the old one and
                    // the results reload as an initial load.
                    if (!TextUtils.isEmpty(key)) {
                        keyword = key;
                        loadArticles(0);
                    }else{
                        UiUtils.showToast(SearchResultActivity.this,"请输入搜索内容！");
                    }
                }
                // Returning false lets the EditText go on handling the key as usual.
                return false;
            }
        });
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadArticles(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadArticles(2);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The position indexes the same list that articleList handed to the adapter, so a
                // tapped row maps to its article.
                if (articleList != null && articleList.getList() != null) {
                    ArticleItem item = articleList.getList().get(position);
                    IntentUtils.openUrl(SearchResultActivity.this, item.url);
                }
            }
        });

    }

    protected void bindViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        rightTitle = (TextView) findViewById(R.id.title_right);
        titleEdit = (EditText) findViewById(R.id.title_edit);
    }

}
