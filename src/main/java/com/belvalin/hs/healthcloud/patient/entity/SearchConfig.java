/*
 * Settings handed to a search screen: the preferences name for search history, the input hint, and
 * which of three search scenes applies. The scene is home search unless set.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * 搜索配置
 */

public class SearchConfig implements Serializable {

    //目前搜索场景：1.首页搜索，2.科室搜索，3.减肥食物搜索
    public static final int TYPE_HOME_SEARCH = 1;
    public static final int TYPE_DEPARTMENT_SEARCH = 2;
    public static final int TYPE_FOOD_SEARCH = 3;

    /**
     * 历史搜索记录的Prefrence Name，必传
     */
    public String history_pref_name;
    /**
     * 输入框的hint
     */
    public String hint_text;
    /**
     * 搜索场景，默认是首页搜索
     */
    public int search_type = TYPE_HOME_SEARCH;

    /**
     * Leaves the required history name null, so set it before the config is used.
     */
    public SearchConfig() {
    }

    /**
     * Sets only the history name; the hint stays null and the scene stays home search.
     */
    public SearchConfig(String pref_name) {
        this.history_pref_name = pref_name;
    }
}
