/*
 * Hosts a two-page ViewPager. Page 0 is a HotTopicListFragment and page 1 is a MyCircleFragment,
 * both created on demand by a FragmentPagerAdapter on the child fragment manager. The pager is the
 * inflated root view, so createView must run before bindViews uses the field. Two page-change
 * listeners are attached: the first logs a page view with ActionTracker and StatService for
 * whichever page is selected, and the second posts a MyCircleSelectEvent on the default EventBus
 * when page 1 is selected. When the host is MainActivity, that activity's tab strip is bound to
 * this pager.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.event.MyCircleSelectEvent;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

/**
 * Desc 圈子Fragment，包括热门话题和我的圈子
 */
public class CircleHomeFragment extends BaseFragment {

    /**
     * Root view of the fragment; assigned in createView and read by bindViews.
     */
    private ViewPager viewPager;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The cast requires the layout's root element to be a ViewPager.
        viewPager = (ViewPager) inflater.inflate(R.layout.fragment_circle_home, null);
        return viewPager;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void bindViews() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 counts as the second page; with getCount fixed at 2
                // that can only be page 1.
                if (position == 0) {
                    ActionTracker.logPage("page_jkq_rmht");
                    StatService.trackCustomKVEvent(activity, "JkyCircleHotTopic", null);
                } else {
                    ActionTracker.logPage("page_jkq_wdqz");
                    StatService.trackCustomKVEvent(activity, "JkyCircleMyCircle", null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // FragmentPagerAdapter calls getItem only when a page has no fragment instance yet, and
        // the child manager scopes those pages to this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                // Stays null for positions outside 0..1, which getCount never produces.
                BaseFragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new HotTopicListFragment();
                        break;
                    case 1:
                        fragment = new MyCircleFragment();
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // These titles are what the tab strip shows; any position other than 0 gets the
                // second title.
                return position == 0 ? " 热门话题 " : " 我的圈子 ";
            }
        });
        // Only MainActivity supplies a tab strip; under any other host the pages have no tabs and
        // can only be swiped.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).tabStrip.setViewPager(viewPager);
        }
        // Second listener, added after the adapter: each selection of page 1 posts a new
        // MyCircleSelectEvent, and selecting page 0 posts nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position != 0) {
                    de.greenrobot.event.EventBus.getDefault().post(new MyCircleSelectEvent());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
