/*
 * Lists forum circle categories as swipeable tabs, with one MoreCircleFragment per category.
 * initData sets the title, takes the ForumApi singleton and calls loadCategories. On success that
 * request hands the list to showCategories, which builds a CategoryPagerAdapter and links the tab
 * strip to the pager. Each page selection is logged as an analytics event.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.entity.MoreCircleCategory;

import java.util.List;

public class MoreCircleActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private ForumApi circleRepository;

    private void loadCategories(int state) {
        // state is passed to the ResponseCallback; the first load uses 0 and a reload from the
        // callback uses 1.
        circleRepository.getCircleCategories(new ResponseCallback<MoreCircleCategory>(this, state) {
            @Override
            public void onSuccess(List<MoreCircleCategory> data) {
                super.onSuccess(data);
                if (data != null) {
                    showCategories(data);
                }
                // Only a null list shows the empty state. An empty list hides it, but
                // showCategories then sets no adapter, so the pager stays blank.
                showEmpty(data == null);
            }

            @Override
            public void onReload() {
                super.onReload();
                loadCategories(1);
            }
        });
    }

    private void showCategories(List<MoreCircleCategory> data) {
        if (data != null && data.size() > 0) {
            CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager(), data);
            viewPager.setAdapter(adapter);
            // The tab strip builds its tabs from the pager's adapter, so it is linked only after
            // setAdapter.
            tabStrip.setViewPager(viewPager);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("更多圈");
        // Must be set before loadCategories, which calls through it.
        circleRepository = ForumApi.getInstance();
        loadCategories(0);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_more_circle);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTabTextSize(16);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                StatService.trackCustomKVEvent(MoreCircleActivity.this, "JkyMoreCircleCircleClassify", null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * getCount is the size of the given list and getPageTitle is each category's name. getItem
     * builds a fragment for that category using the fragment_more_circle_list layout.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        private final List<MoreCircleCategory> categories;

        public CategoryPagerAdapter(FragmentManager fm, List<MoreCircleCategory> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int position) {
            return MoreCircleFragment.newInstance(R.layout.fragment_more_circle_list, categories.get(position));
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }
    }

}
