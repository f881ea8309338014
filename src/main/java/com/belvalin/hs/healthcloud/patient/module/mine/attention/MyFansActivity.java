/*
 * Hosts an AttentionFragment in type_fans mode under the title 粉丝, in the same
 * activity_my_attention layout, passing the "otherid" extra on unchanged, or null when it is
 * absent.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.attention;

import android.os.Bundle;

import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;

public class MyFansActivity extends BaseActivity {
    @Override
    protected void initFragment(Bundle savedInstanceState) {
        titleBar.setTitle("粉丝");
        String otherId = getIntent().getStringExtra("otherid");
        AttentionFragment fragment = AttentionFragment.newInstance(AttentionFragment.type_fans, otherId);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, fragment)
                .commit();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_my_attention);
    }
}
