/*
 * Provides the shared search result screen: a search box, a cancel button and a pull-to-refresh
 * list whose adapter and query are supplied by subclasses. initViews reads the keyword and an
 * optional history name from the intent. Every search, whether from Enter, a header pull or a
 * footer pull, goes through doSearch, which passes a type to onSearch. When history is enabled,
 * doSearch stores the word and posts a SearchHistoryEvent, so a listening search screen reloads
 * its history panel.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.SearchConfig;
import com.belvalin.hs.healthcloud.patient.entity.event.SearchHistoryEvent;

import java.util.Map;

/**
 * 通用搜索结果Activity
 */
public abstract class BaseSearchResultActivity extends BaseActivity {

    protected PullToRefreshView refreshView;
    protected BaseRecyclerView recyclerView;
    /**
     * The current query; it changes only on a non-empty Enter search, and both pull refreshes
     * reuse it.
     */
    protected String keyword;
    private TextView cancelButton;
    private EditText searchEdit;
    /**
     * Stays null unless the intent carries a non-empty key_history_name, in which case doSearch
     * records each searched word.
     */
    protected SearchHistoryManager historyManager;
    protected Map<String, String> params;

    protected abstract void setupRecyclerView(BaseRecyclerView recyclerView);

    /**
     * type is 0 for an Enter search, 1 for a header pull and 2 for a footer pull.
     */
    protected abstract void onSearch(String keyword, int type);

    protected void doSearch(String keyword, int type) {
        // Without a history name nothing is recorded or posted, and only the subclass search runs.
        if (historyManager != null) {
            historyManager.addHistory(keyword);
            de.greenrobot.event.EventBus.getDefault().post(new SearchHistoryEvent()); //刷新历史记录，如果存在监听者的话
        }
        onSearch(keyword, type);
    }

    protected abstract Map<String, String> createParams();

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void setupBackground() {
        super.setupBackground();
        backgroundView.setBackgroundResource(R.color.colorPrimary);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_searchresult);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        cancelButton = (TextView) findViewById(R.id.title_right);
        searchEdit = (EditText) findViewById(R.id.title_edit);
        // Read through getExtras(), so the intent is expected to carry extras; the cursor is then
        // placed after the text.
        keyword = getIntent().getExtras().getString("kw");
        // params is built before setListeners runs setupRecyclerView, so subclasses can already
        // use it there.
        params = createParams();
        searchEdit.setText("" + keyword);
        searchEdit.setSelection(searchEdit.getText().toString().length());
        UiUtils.hideKeyboard(this);
        setListeners();
        String history_name = getIntent().getExtras().getString("key_history_name");
        if (!TextUtils.isEmpty(history_name)) {
            historyManager = new SearchHistoryManager(this, new SearchConfig(history_name));
        }
    }

    private void setListeners() {
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(BaseSearchResultActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyword = searchEdit.getText().toString().trim();
                    // An empty box shows a toast and keeps the previous keyword, so later pulls
                    // still refresh the last query.
                    if (!TextUtils.isEmpty(keyword)) {
                        BaseSearchResultActivity.this.keyword = keyword;
                        doSearch(BaseSearchResultActivity.this.keyword, 0);
                    } else {
                        UiUtils.showToast(BaseSearchResultActivity.this, "请输入搜索内容！");
                    }
                }
                return false;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseSearchResultActivity.this.finish();
            }
        });
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                doSearch(keyword, 1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                doSearch(keyword, 2);
            }
        });
        // The subclass configures the list before the scroll listener is added; any scroll state
        // change then hides the keyboard.
        setupRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                UiUtils.hideKeyboard(BaseSearchResultActivity.this);
            }
        });
    }
}
