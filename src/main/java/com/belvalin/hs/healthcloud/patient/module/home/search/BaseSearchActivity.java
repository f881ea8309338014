/*
 * Provides the shared search screen: a search box, a cancel button and a wrapping panel of past
 * search words, with subclasses supplying the configuration and handling the search itself.
 * initData reads the start keyword and coordinates from the intent, asks the subclass for a
 * SearchConfig and builds a SearchHistoryManager from it. Pressing Enter or tapping a history word
 * goes through doSearch, which records the word, redraws the history panel from the list the
 * manager returns, and then hands the keyword and coordinates to onSearch. historyWords is the
 * in-memory copy of the stored history, and every redraw reads it.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.AutoLineBreakLayout;
import com.belvalin.hs.healthcloud.common.view.ClearEditText;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.SearchConfig;
import com.belvalin.hs.healthcloud.patient.entity.event.SearchHistoryEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText searchEdit;
    private TextView cancelButton;
    private AutoLineBreakLayout historyLayout;
    private TextView clearButton;
    private LinearLayout historyContainer;

    /**
     * Supplied by createSearchConfig; when it is null the activity finishes and no history manager
     * is built.
     */
    private SearchConfig config;

    private double longitude, latitude;
    /**
     * Copied from config.history_pref_name; the analytics events in this class are sent only when
     * it equals the registration history key.
     */
    private String historyKey;

    /**
     * Replaced by the list the manager returns on each add or load, so it mirrors the stored
     * history rather than being edited in place, except when history is cleared.
     */
    private List<String> historyWords = new ArrayList<>();

    private SearchHistoryManager historyManager;

    protected String keyword;

    /**
     * Returning null makes initData finish the activity.
     */
    protected abstract SearchConfig createSearchConfig();

    /**
     * Called only after the keyword has been added to history and the panel redrawn.
     */
    protected abstract void onSearch(String keyword, double longitude, double latitude);

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void setupBackground() {
        super.setupBackground();
        backgroundView.setBackgroundResource(R.drawable.bg_main);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_base_search);
        searchEdit = (ClearEditText) findViewById(R.id.title_edit);
        cancelButton = (TextView) findViewById(R.id.title_right);
        historyLayout = (AutoLineBreakLayout) findViewById(R.id.albl_search);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        historyContainer = (LinearLayout) findViewById(R.id.ll_history);
        setListeners();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing coordinate extras default to 0, and onSearch receives them unchanged.
        longitude = getIntent().getDoubleExtra("longitude", 0);
        latitude = getIntent().getDoubleExtra("latitude", 0);
        keyword = getIntent().getStringExtra("text");
        // Relies on searchEdit having been found in initViews, since the hint and text below are
        // applied to it.
        config = createSearchConfig();
        if (config == null) {
            finish();
        } else {
            historyManager = new SearchHistoryManager(this, config);
            historyKey = config.history_pref_name;
            if (!TextUtils.isEmpty(config.hint_text)) {
                searchEdit.setHint(config.hint_text);
            }
            // A keyword passed in the "text" extra fills the box and moves the cursor to its end,
            // but does not start a search.
            if (!TextUtils.isEmpty(keyword)) {
                searchEdit.setText(keyword);
                searchEdit.setSelection(keyword.length());
            }
            loadHistory();
        }
    }

    private void setListeners() {
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to the key release runs one search per Enter press instead of one
                // on each of the down and up events. The keyboard is hidden and the trimmed text
                // becomes the keyword; returning false lets the edit text still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(BaseSearchActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    keyword = searchEdit.getText().toString().trim();
                    doSearch(keyword);
                }
                return false;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent only for the registration search history.
                if ("registration_search_history".equals(historyKey)) {
                    StatService.trackCustomKVEvent(BaseSearchActivity.this, "Jkyyyghsearchhomereturnkey",
                            null);
                }
                BaseSearchActivity.this.finish();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("registration_search_history".equals(historyKey)) {
                    StatService.trackCustomKVEvent(BaseSearchActivity.this, "Jkyyyghcleanhistoryresult",
                            null);
                }
                // History is cleared only after the user confirms: first the stored list, then the
                // in-memory copy, and then the redraw, which hides the now-empty panel.
                UiUtils.showConfirmDialog(BaseSearchActivity.this, "确定清空历史搜索吗?",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                historyManager.clearHistory();
                                historyWords.clear();
                                refreshHistoryView();
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right:
                this.finish();
                break;
        }
    }

    /**
     * Order matters: the word is stored first so the redraw already shows it, and only then does
     * the subclass run the search.
     */
    private void doSearch(String keyword) {
        historyWords = historyManager.addHistory(keyword);
        refreshHistoryView();

        onSearch(keyword, longitude, latitude);
    }

    /**
     * Rebuilds the whole panel from historyWords each time; a null or empty list hides the
     * container instead.
     */
    private void refreshHistoryView() {
        if (historyWords != null && historyWords.size() > 0) {
            historyContainer.setVisibility(View.VISIBLE);
            historyLayout.removeAllViews();
            for (final String item : historyWords) {
                LinearLayout wrap = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_hotwords, null);
                TextView view = (TextView) wrap.getChildAt(0);
                // Words longer than 8 characters are cut, so a 12-character word shows its first 8
                // characters plus "...", while a click still searches the full word.
                if (item.length() > 8) {
                    view.setText(item.substring(0, 8) + "...");
                } else {
                    view.setText(item);
                }
                historyLayout.addView(wrap);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("registration_search_history".equals(historyKey)) {
                            StatService.trackCustomKVEvent(BaseSearchActivity.this,
                                    "Jkyyyghselecthistoryresult", null);
                        }
                        doSearch(item);
                    }
                });
            }
        } else {
            historyContainer.setVisibility(View.GONE);
        }
    }

    private void loadHistory() {
        historyWords = historyManager.loadHistory();
        refreshHistoryView();
    }

    /**
     * Reloads from storage when a SearchHistoryEvent arrives, such as the one
     * BaseSearchResultActivity posts after adding a word, so this panel shows words searched on
     * the result screen.
     */
    public void onEvent(SearchHistoryEvent event) {
        historyWords = historyManager.loadHistory();
        refreshHistoryView();
    }
}
