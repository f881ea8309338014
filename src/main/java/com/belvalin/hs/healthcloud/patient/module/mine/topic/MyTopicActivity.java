/*
 * Hosts two tabs, topics and replies, in a ViewPager with a tab strip, and adds a title-bar action
 * that opens DraftBoxActivity. initData reads the "ban_status" extra, defaulting to "0", and hands
 * it to both fragments. The "select_tab" extra picks the starting page: "select_reply_tab" opens
 * replies, and any other value opens topics. setupPager relies on banStatus and selectedTab, which
 * initData sets before calling it.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;

public class MyTopicActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;

    private String banStatus;

    private String selectedTab = "select_topic_tab";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_my_topic);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected boolean showTitleDivider() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Read before setupPager, so the fragments that the pager adapter creates receive the
        // value.
        banStatus = getIntent().getExtras().getString("ban_status", "0");

        titleBar.setTitle("我的话题");
        // Replaces the field's initial value and is null when the extra is absent. The equals
        // check in setupPager treats null as the topics tab.
        selectedTab = getIntent().getStringExtra("select_tab");

        titleBar.addAction(new TitleBar.TextAction("草稿箱") {
            @Override
            public void performAction(View view) {
                startActivity(new Intent(MyTopicActivity.this, DraftBoxActivity.class));
            }
        });

        setupPager();
    }

    private void setupPager() {
        pager.setAdapter(new MyTopicPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(pager);

        if ("select_reply_tab".equals(selectedTab)) {
            pager.setCurrentItem(1);
        } else {
            pager.setCurrentItem(0);
        }

    }

    /**
     * Not static, so getItem reads the activity's banStatus at the moment the pager asks for a
     * fragment.
     */
    public class MyTopicPagerAdapter extends FragmentPagerAdapter {

        public MyTopicPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 gives replies. Position 0, and any other index, gives topics, and
            // getCount limits the pager to two pages.
            if (position == 0) {
                return MyTopicFragment.newInstance(banStatus);
            } else if (position == 1) {
                return MyReplyFragment.newInstance(banStatus);
            }

            return MyTopicFragment.newInstance(banStatus);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "话题";
            } else if (position == 1) {
                return "回复";
            }

            return "";
        }
    }
}
