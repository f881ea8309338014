/*
 * Keeps the recent-search list for one SearchConfig outside any screen. The constructor loads it
 * from PreferenceUtils under history_pref_name, and addHistory and clearHistory save it again
 * after each change.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Context;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.entity.SearchConfig;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {

    private Context context;

    private SearchConfig config;

    private List<String> history;

    public SearchHistoryManager(Context context, SearchConfig config) {
        this.config = config;
        this.context = context;
        loadHistory();
    }

    public List<String> loadHistory() {
        history = PreferenceUtils.getList(context, config.history_pref_name, String.class);
        if (history == null) {
            history = new ArrayList<>();
        }
        return history;
    }

    /**
     * Follows the same rule as the search screen: a repeat moves to the front and the list is
     * capped at ten. It returns the held list itself.
     */
    public List addHistory(String text) {
        if (history.contains(text)) {
            history.remove(text);
        }
        history.add(0, text);
        if (history.size() > 10) {
            history.remove(10);
        }

        PreferenceUtils.putList(context, config.history_pref_name, history);

        return history;
    }

    public void clearHistory() {
        // A new list replaces the old one, so lists returned earlier keep their old entries.
        history = new ArrayList<>();
        PreferenceUtils.putList(context, config.history_pref_name, history);
    }

}
