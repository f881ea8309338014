/*
 * Shows one CircleTopicListFragment page per tab of a circle, reading the CircleList and circle id
 * from the fragment arguments. setupTabs uses the tab strip and pager that bindViews looks up, so
 * bindViews must run before initData. TabsPagerAdapter turns each tab into a page fragment, using
 * the tab id, and its name into the tab title.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.CircleList;

import java.util.List;

/**
 * Desc 圈子列表
 */
public class CircleTabsFragment extends BaseFragment {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private CircleList circleList;
    private String circleId;

    /**
     * getCount reads tabs.size() on every call, so the page count follows the list the adapter was
     * given.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter {
        private final List<CircleList.Tabs> tabs;
        private CircleList circleList;
        private String circleId;
        private BaseActivity host;

        /**
         * host is passed through to each page's newInstance, which uses it for StatService
         * tracking.
         */
        public TabsPagerAdapter(BaseActivity host, FragmentManager fm, List<CircleList.Tabs> tabs, CircleList circleList, String circleId) {
            super(fm);
            this.tabs = tabs;
            this.circleList = circleList;
            this.circleId = circleId;
            this.host = host;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // A null entry gives an empty tab id, which matches none of the ids newInstance
            // tracks, so no click is logged for it.
            CircleList.Tabs tab = tabs.get(position);
            String tabId = tab != null ? tab.tabId : "";
            return CircleTopicListFragment.newInstance(host, position, circleList, circleId, tabId);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CircleList.Tabs tab = tabs.get(position);
            // A null entry gives a null title.
            return tab != null ? tab.tabName : null;
        }
    }

    private void setupTabs() {
        // Without a non-empty tabs list no adapter is set, and the pager and strip stay empty.
        if (circleList != null && circleList.tabs != null && circleList.tabs.size() > 0) {
            TabsPagerAdapter adapter = new TabsPagerAdapter(activity, getChildFragmentManager(),
                    circleList.tabs, circleList, circleId);
            viewPager.setAdapter(adapter);
            tabStrip.setViewPager(viewPager);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_circle_home_list, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The arguments Bundle must exist and carry circle_list and circle_id; a null Bundle
        // throws here.
        circleList = (CircleList) getArguments().getSerializable("circle_list");
        circleId = getArguments().getString("circle_id");
        setupTabs();
    }

    @Override
    protected void bindViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }
}
