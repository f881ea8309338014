/*
 * Shows measurement history as five ViewPager tabs: blood sugar, blood pressure, blood oxygen, BMI
 * and waist-hip ratio. Each page is a HistoryFragment made for its position. The page count and
 * titles come from tabTitles, which initView fills before setting the adapter. selectTabFromIntent
 * maps the "measureType" extra to the matching page in initData and in onNewIntent, so viewPager
 * must already exist. Opening the screen, page selections and destruction are logged to
 * ActionTracker, and page selections also to StatService.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureType;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 历史记录界面
 */
public class HistoryActivity extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Type read from the "measureType" extra by selectTabFromIntent.
     */
    public MeasureType measureType;

    /**
     * Maps pager position to tab title, and its size is the page count. The keys must run from 0
     * without gaps and match the positions used in selectTabFromIntent, onPageSelected and
     * HistoryFragment.
     */
    private Map<Integer, String> tabTitles;

    private int lastPosition;

    @Override
    public void initData(Bundle savedInstanceState) {
        selectTabFromIntent();
    }

    @Override
    public void initView() {
        titleBar.setTitle("记录");
        setContentView(R.layout.activity_measure_history);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Titles must exist before the adapter is set, since getCount and getPageTitle read
        // tabTitles.
        initTabTitles();
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        ActionTracker.logClick("page_tzcl_jl");
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    ActionTracker.logClick("page_tzcl_jl","button_tx");
                    StatService.trackCustomKVEvent(HistoryActivity.this,"JkyServiceBloodGlucose",null);
                }else if (1 == position) {
                    ActionTracker.logClick("page_tzcl_jl","button_xy");
                    StatService.trackCustomKVEvent(HistoryActivity.this,"JkyServiceBloodPressure",null);
                } else if (2 == position) {
                    ActionTracker.logClick("page_tzcl_jl","button_xy");
                    StatService.trackCustomKVEvent(HistoryActivity.this,"JkyServiceBloodOxygen",null);
                } else if (3 == position) {
                    ActionTracker.logClick("page_tzcl_jl","button_bmi");
                    StatService.trackCustomKVEvent(HistoryActivity.this,"JkyServiceBMI",null);
                } else if (4 == position) {
                    ActionTracker.logClick("page_tzcl_jl","button_ytb");
                    StatService.trackCustomKVEvent(HistoryActivity.this,"JkyServiceWaistToHipRatio",null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen is logged as its back action.
        ActionTracker.logClick("page_tzcl_jl","button_fh");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectTabFromIntent();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    public void initTabTitles() {
        tabTitles = new HashMap<>();
        tabTitles.put(0, "血糖");
        tabTitles.put(1, "血压");
        tabTitles.put(2, "血氧");
        tabTitles.put(3, "BMI");
        tabTitles.put(4, "腰臀比");
    }

    /**
     * BS goes to page 0, BP to 1, BO to 2, BMI to 3 and WHR to 4; any other type leaves the
     * current page. Missing extras or a missing "measureType" make this throw, since switching on
     * a null enum throws NullPointerException, and the catch then shows page 0.
     */
    public void selectTabFromIntent() {
        Bundle bundle = getIntent().getExtras();
        try {
            measureType = (MeasureType) bundle.getSerializable("measureType");
            switch (measureType) {
                case BMI:
                    viewPager.setCurrentItem(3);
                    break;
                case BO:
                    viewPager.setCurrentItem(2);
                    break;
                case BP:
                    viewPager.setCurrentItem(1);
                    break;
                case BS:
                    viewPager.setCurrentItem(0);
                    break;
                case WHR:
                    viewPager.setCurrentItem(4);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * FragmentPagerAdapter keeps each created fragment in the FragmentManager, so getItem runs
     * only the first time a position is needed.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return HistoryFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Stores and returns the base result unchanged. The base PagerAdapter returns
            // POSITION_UNCHANGED, so existing pages are kept on notifyDataSetChanged.
            lastPosition = super.getItemPosition(object);
            return lastPosition;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

}
