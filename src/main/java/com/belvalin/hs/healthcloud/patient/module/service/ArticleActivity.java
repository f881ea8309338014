/*
 * Shows a screen with a fixed layout and title and loads no data. When destroyed, it records one
 * click event with fixed page and button keys.
 */
package com.belvalin.hs.healthcloud.patient.module.service;

import android.os.Bundle;

import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

public class ArticleActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_article);
        titleBar.setTitle("健康资讯");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs each time the activity is destroyed, whatever ended it.
        ActionTracker.logClick("page_jkzx_jkzx", "button_fh");
    }
}
