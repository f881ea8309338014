/*
 * Base screen for a search page with saved recent searches and optional hot words. A subclass
 * supplies a SearchConfig through createConfig: its history_pref_name names the stored list and
 * its hint_text fills the input hint. Searches start from the Enter key, a tapped history row or a
 * tapped hot word, and all three go through performSearch, which moves the term to the front of
 * the history, saves it with PreferenceUtils, redraws the list and calls onSearchDone. The history
 * list object is shared with HistoryAdapter, which shows only three rows while collapsed. initData
 * uses the views bound in initViews, so it relies on initViews running first.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.AutoLineBreakLayout;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.SearchConfig;
import com.belvalin.hs.healthcloud.common.view.FitHeightListView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSearchActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout hotwordsContainer;
    protected List<String> hotwords = new ArrayList<>();
    private TextView switchButton;
    private AutoLineBreakLayout hotwordsLayout;

    protected FitHeightListView listView;
    private LinearLayout historyContainer;

    private HistoryAdapter historyAdapter;
    public EditText searchInput;

    protected String keyword;

    private SearchConfig config;
    private String historyPrefName;
    /**
     * Recent terms, newest first and at most ten. The same list object is handed to the adapter,
     * so it is edited in place and then the view is refreshed.
     */
    private List<String> history = new ArrayList<>();

    /**
     * Whether every history row is shown. It only matters when showSwitch is true; otherwise the
     * adapter is always told to show all rows.
     */
    private boolean historyExpanded = false;
    private boolean showSwitch = false;

    /**
     * The position comes from the adapter row and indexes straight into history, because the
     * adapter shows the list from its start.
     */
    private HistoryAdapter.OnHistoryDeleteListener historyDeleteListener = new HistoryAdapter.OnHistoryDeleteListener() {
        @Override
        public void onDelete(int position) {
            history.remove(position);
            PreferenceUtils.putList(AbstractSearchActivity.this, historyPrefName, history);

            // If the delete leaves three or fewer entries while collapsed, collapsing would hide
            // nothing, so the list becomes expanded and the switch button is hidden. For example,
            // with four entries collapsed, deleting one leaves three, and all three show.
            if (history.size() <= 3 && !historyExpanded) {
                historyExpanded = !historyExpanded;
                switchButton.setVisibility(View.GONE);
                switchButton.setText("清空记录");
            }

            refreshHistoryView();
        }
    };

    /**
     * Moves text to the front. A repeat is removed first so it never appears twice, then the list
     * is cut back to ten. For example, ten saved terms plus a new one make eleven, and the oldest,
     * at index 10, is dropped.
     */
    private void performSearch(String text, boolean hideKeyboard) {
        if (history.contains(text)) {
            history.remove(text);
        }
        history.add(0, text);
        if (history.size() > 10) {
            history.remove(10);
        }

        keyword = text;
        // Echoes the term into the input with the cursor at its end, which also covers history and
        // hot-word taps.
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
        PreferenceUtils.putList(this, historyPrefName, history);

        // Only searches with hideKeyboard true (the Enter key and hot words) recompute the
        // collapse state; a history tap leaves it as it was.
        if (hideKeyboard) {
            if (showSwitch) {
                // Collapsing pays off only past three entries. With five, the list shows three
                // rows and the switch offers the show-all label.
                if (history.size() > 3) {
                    historyExpanded = false;
                    switchButton.setVisibility(View.VISIBLE);
                    switchButton.setText("显示全部");
                } else {
                    historyExpanded = true;
                    switchButton.setVisibility(View.GONE);
                    switchButton.setText("清空记录");
                }
            }
        }

        refreshHistoryView();
        // Runs last, after history is saved and redrawn; the default implementation closes the
        // screen.
        onSearchDone(text);
    }

    private void loadHistory() {
        // getList may give null when nothing is stored. In that case an empty list takes its place
        // so later add and remove calls work, and the history block is hidden.
        history = PreferenceUtils.getList(this, historyPrefName, String.class);
        if (history != null) {
            if (showSwitch) {
                // Starts collapsed only when there are more than three entries; with three or
                // fewer the switch is hidden, since nothing would be cut off.
                historyExpanded = history.size() <= 3;
                switchButton.setText(historyExpanded ? "清空记录" : "显示全部");
                switchButton.setVisibility(historyExpanded ? View.GONE : View.VISIBLE);
            }
            refreshHistoryView();
        } else {
            history = new ArrayList<>();
            historyContainer.setVisibility(View.GONE);
        }
    }

    private void refreshHistoryView() {
        if (history != null && !history.isEmpty()) {
            historyContainer.setVisibility(View.VISIBLE);
        } else {
            historyContainer.setVisibility(View.GONE);
        }

        // The first call builds the adapter and attaches the delete listener. Later calls only
        // pass the current list and expanded flag and let the adapter redraw.
        if (listView.getAdapter() == null) {
            if (showSwitch) {
                historyAdapter = new HistoryAdapter(this, history, historyExpanded);
            } else {
                historyAdapter = new HistoryAdapter(this, history, true);
            }

            listView.setAdapter(historyAdapter);
            historyAdapter.setDeleteListener(historyDeleteListener);
        } else {
            if (showSwitch) {
                ((HistoryAdapter) listView.getAdapter()).updateData(history, historyExpanded);
            } else {
                ((HistoryAdapter) listView.getAdapter()).updateData(history, true);
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The "text" extra prefills the input but does not start a search.
        keyword = getIntent().getStringExtra("text");
        config = createConfig();
        // Without a config there is no pref name to load history from, so the screen closes at
        // once.
        if (config == null) {
            finish();
            return;
        }

        historyPrefName = config.history_pref_name;
        if (!TextUtils.isEmpty(config.hint_text)) {
            searchInput.setHint(config.hint_text);
        }
        switchButton.setVisibility(showSwitch ? View.VISIBLE : View.GONE);

        loadHistory();

        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
        }

        onLoadComplete();
    }

    /**
     * Must return the config for this screen; returning null makes initData finish the activity.
     */
    protected abstract SearchConfig createConfig();

    protected void onLoadComplete() {

    }

    /**
     * By default reports RESULT_OK with an empty Intent and closes. Override it to show results on
     * this screen instead.
     */
    protected void onSearchDone(String keyword) {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected boolean isHomeEnabled() {
        return false;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setBackgroundResource(R.color.colorPrimary);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search);
        hotwordsContainer = (LinearLayout) findViewById(R.id.ll_hotwords);
        switchButton = (TextView) findViewById(R.id.tv_switch);
        hotwordsLayout = (AutoLineBreakLayout) findViewById(R.id.o2o_search_l1);
        listView = (FitHeightListView) findViewById(R.id.o2o_search_listview);
        historyContainer = (LinearLayout) findViewById(R.id.o2o_search_ll);
        searchInput = (EditText) findViewById(R.id.title_edit);

        findViewById(R.id.o2o_search_clear_data).setOnClickListener(this);
        findViewById(R.id.title_right).setOnClickListener(this);
        switchButton.setOnClickListener(this);

        // Acts on the Enter key-down only, so one press runs one search. It returns false so the
        // key event still reaches other handlers.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard using the window token of whichever view holds
                    // focus.
                    inputMethodManager.hideSoftInputFromWindow(
                            AbstractSearchActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // The trimmed text must be non-empty; blank input shows a toast and adds
                    // nothing to history.
                    String text = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        performSearch(text, true);
                    } else {
                        UiUtils.showToast(AbstractSearchActivity.this, "请输入搜索内容！");
                    }
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new FitHeightListView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                // A row tap searches again with that saved term, which moves it to the front.
                performSearch(history.get(position), false);
            }
        });
    }

    /**
     * A null or empty list is ignored and the hot words already shown stay. Otherwise the layout
     * is cleared and rebuilt with one clickable item per word.
     */
    protected void setHotwords(List<String> hotWords) {
        if (hotWords == null || hotWords.isEmpty()) {
            return;
        }
        hotwords = hotWords;
        hotwordsLayout.removeAllViews();
        if (hotwords != null) {
            if (hotwords.size() > 0) {
                hotwordsContainer.setVisibility(View.VISIBLE);
                for (final String word : hotwords) {
                    LinearLayout item = (LinearLayout) LayoutInflater.from(this)
                            .inflate(R.layout.item_hotwords, null);
                    TextView textView = (TextView) item.getChildAt(0);
                    textView.setText(word);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A hot word runs the same search path as the Enter key, including
                            // saving it to history.
                            performSearch(word, true);
                        }
                    });
                    hotwordsLayout.addView(item);
                }
            } else {
                hotwordsContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.o2o_search_clear_data:
                // Clearing needs confirmation. The emptied list is saved, and the history block
                // hides because it is empty.
                UiUtils.showConfirmDialog(this, "确定清空历史搜索吗?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        history.clear();
                        PreferenceUtils.putList(AbstractSearchActivity.this, historyPrefName,
                                history);
                        refreshHistoryView();
                    }
                });
                break;
            case R.id.tv_switch:
                // When collapsed, a tap expands the list and hides the button. When expanded, the
                // same button clears all history without a confirm dialog.
                if (showSwitch) {
                    if (!historyExpanded) {
                        historyExpanded = true;
                        switchButton.setText("清空记录");
                        switchButton.setVisibility(View.GONE);
                    } else {
                        historyExpanded = false;
                        history.clear();
                        PreferenceUtils.putList(AbstractSearchActivity.this, historyPrefName,
                                history);
                    }
                    refreshHistoryView();
                }
                break;
            case R.id.title_right:
                // The right title button closes the screen without searching.
                finish();
                break;
        }
    }

}
