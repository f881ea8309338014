/*
 * Hosts an AttentionFragment in type_attention mode under the title 关注, passing the "otherid"
 * intent extra on unchanged. A missing extra gives null, which selects the fragment's "self"
 * empty-state text.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.attention;

import android.os.Bundle;

import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;

public class MyAttentionActivity extends BaseActivity {
    @Override
    protected void initFragment(Bundle savedInstanceState) {
        titleBar.setTitle("关注");
        String otherId = getIntent().getStringExtra("otherid");
        AttentionFragment fragment = AttentionFragment.newInstance(AttentionFragment.type_attention, otherId);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, fragment)
                .commit();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_my_attention);
    }
}
