/*
 * Hosts the favourites screen as two swipeable tabs, with topics at index 0 and articles at index
 * 1, and reports a custom statistics event each time one of them is selected. initViews inflates
 * the layout and attaches the page listener to the tab strip. initData then sets the title and
 * builds the pager, setting the adapter before handing the pager to the strip.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.collect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;

public class MyCollectActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;

    private ViewPager viewPager;

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_mycollect);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The listener is given to the tab strip rather than to the pager, and only the selection
        // callback does any work.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each tab index maps to its own event key; any other index sends nothing.
                if (i == 0) {
                    StatService.trackCustomKVEvent(MyCollectActivity.this, "JkyMyMyCollectionTopic", null);
                } else if(i == 1){
                    StatService.trackCustomKVEvent(MyCollectActivity.this, "JkyMyMyCollectionInformation", null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("我的收藏");
        initViewPager();
    }

    private void initViewPager() {
        viewPager.setAdapter(new CollectPagerAdapter(getSupportFragmentManager()));
        // Runs after the adapter is set, so the strip is attached to a pager that already has its
        // pages.
        tabStrip.setViewPager(viewPager);
    }

    public class CollectPagerAdapter extends FragmentPagerAdapter {

        public CollectPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * The pager asks for an index only while it holds no fragment for it, and getCount limits
         * indices to 0 and 1, so the last branch is not reached through the pager.
         */
        @Override
        public Fragment getItem(int i) {
            if (i == 0)
                return new TopicCollectFragment();
            else if (i == 1)
                return new ArticleCollectFragment();
            else
                return new TopicCollectFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Titles follow the same order as getItem: topics first, then articles.
            if (i == 0)
                return "话题";
            else if (i == 1)
                return "资讯";
            else
                return "";
        }
    }
}
