/*
 * Order screen with three tabs, each a PensionOrderFragment filtered to all, pending or finished
 * orders. A ViewPager pages the tabs and a PagerSlidingTabStrip labels them. The starting tab
 * comes from the "position" intent extra, or from saved state after recreation. fragmentTags maps
 * each page to the tag FragmentPagerAdapter gave its fragment. It is filled in instantiateItem and
 * saved with the state, so getItem can find an existing fragment by tag before building a new one.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;

import java.util.HashMap;

/**
 * 我的订单
 */
public class PensionServiceOrderActivity extends BaseActivity{

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Set only in initData and not changed when the user switches tabs, so the saved value is the
     * tab the screen opened on.
     */
    private int currentPosition = 0;

    /**
     * Page index to fragment tag. Saved as a Serializable under "tag" and restored after
     * recreation.
     */
    private HashMap<Integer, String> fragmentTags;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored with an unchecked cast from what onSaveInstanceState stored under the same
            // key.
            fragmentTags = (HashMap<Integer, String>) savedInstanceState.getSerializable("tag");
            currentPosition = savedInstanceState.getInt("position");
        } else {
            fragmentTags = new HashMap<>(2);
            currentPosition = getIntent().getIntExtra("position", 0);
        }

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // On a fresh start no tag has been recorded for this page, so a new fragment is
                // built below.
                String tag = fragmentTags.get(position);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if(fragment == null) {
                    // getCount limits positions to 0 through 2, so one of these cases always
                    // matches. The same fragment class is used for each, told its filter type.
                    switch (position) {
                        case 0:
                            fragment = new PensionOrderFragment();
                            ((PensionOrderFragment)fragment).setOrderType(PensionOrderFragment.TYPE_ALL);
                            break;
                        case 1:
                            fragment = new PensionOrderFragment();
                            ((PensionOrderFragment)fragment).setOrderType(PensionOrderFragment.TYPE_PENDING);
                            break;
                        case 2:
                            fragment = new PensionOrderFragment();
                            ((PensionOrderFragment)fragment).setOrderType(PensionOrderFragment.TYPE_FINISHED);
                            break;
                    }
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the same order as the cases in getItem: position 0 all, 1 pending,
                // anything else finished.
                return (position == 0) ? "所有订单" : (position == 1) ? "未完成" : "已完成";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The superclass returns the fragment the manager already holds for this page, or
                // calls getItem for a new one. Its tag is then recorded for lookup and saving.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragmentTags.put(position, fragment.getTag());
                return fragment;
            }
        });
        // The adapter is set before the strip is linked, because the strip builds its tabs from
        // the pager's adapter.
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected boolean showBackButton() {
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pension_order);
        titleBar.setTitle("我的订单");
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_order);
        tabStrip.setTabTextSize(16);
        viewPager = (ViewPager) findViewById(R.id.pager_main);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the ones initData reads back after recreation.
        outState.putSerializable("tag", fragmentTags);
        outState.putInt("position", currentPosition);
    }


    @Override
    protected boolean requiresLogin() {
        return true;
    }
}
