package com.belvalin.hs.healthcloud.patient.module.home.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MessageApi;
import com.belvalin.hs.healthcloud.patient.entity.MessageData;

import java.util.HashMap;

/**
 * Health-circle messages in two tabs. Tab 0 "动态" is built with MyMessageFragment type 41, and tab
 * 1 "通知" with type 42.
 */
public class MyMsgCircleActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private int currentPosition = 0;

    public interface ClearableMessageTab{
        void clearMessages(int messageType);
    }
    /**
     * Each is assigned only where the pager builds a new fragment for its tab.
     */
    private ClearableMessageTab noticeFragment, dynamicFragment;

    //界面重建后恢复状态之前，检查fragment是否已被创建，如不检查就会产生重复的fragment
    private HashMap<Integer, String> tagMap;

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("健康圈消息");
        // After recreation, the saved tags and tab are restored. A fresh start takes the
        // "position" extra, default 0.
        if(savedInstanceState != null){
            tagMap = (HashMap<Integer,String>)savedInstanceState.getSerializable("tag");
            currentPosition = savedInstanceState.getInt("position");
        }else{
            tagMap = new HashMap<>(2);
            currentPosition =getIntent().getIntExtra("position", 0);
        }
        initPager();
        // Bound after initPager so the strip can read the adapter's count and titles.
        tabStrip.setViewPager(viewPager);
        loadUnreadBadges();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_msg_circle_tab);
        viewPager = ((ViewPager) findViewById(R.id.pager));
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setIsWithBadge(true);
        titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.icon_msg_empty) {
            @Override
            public void onActionClick(View view) {
                if(viewPager.getCurrentItem() == 0) {
                    UiUtils.showConfirmDialog(MyMsgCircleActivity.this, "确定要删除全部动态消息吗?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The type passed is the tab index + 1, so tab 0 passes 1 and tab 1
                            // passes 2.
                            dynamicFragment.clearMessages(viewPager.getCurrentItem() + 1);
                        }
                    });
                }else if(viewPager.getCurrentItem() == 1){
                    UiUtils.showConfirmDialog(MyMsgCircleActivity.this, "确定要删除全部通知消息吗?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noticeFragment.clearMessages(viewPager.getCurrentItem() + 1);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tag", tagMap);
        // Reads the live tab so the restored position is the one on screen.
        currentPosition = viewPager.getCurrentItem();
        outState.putInt("position", currentPosition);
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    private void initPager(){
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The tag was recorded in instantiateItem or restored from saved state. A null tag
                // or a missing fragment causes a new fragment to be built.
                String tag = tagMap.get(position);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if(fragment == null){
                    switch (position){
                        case 0:
                            fragment = MyMessageFragment.newInstance(41);
                            dynamicFragment = (ClearableMessageTab)fragment;
                            break;
                        case 1:
                            fragment = MyMessageFragment.newInstance(42);
                            noticeFragment = (ClearableMessageTab)fragment;
                            break;
                    }
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "动态" :"通知";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment =(Fragment)super.instantiateItem(container,position);
                // Records the tag the fragment manager assigned, so it can be saved and looked up
                // after recreation.
                tagMap.put(position,fragment.getTag());
                return fragment;
            }
        });
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Opening the notice tab hides its badge. The dynamic tab's badge is only changed
                // by loadUnreadBadges.
                if(position == 1){
                    tabStrip.setBadgeVisible(1,false);
                }
            }
        });
    }

    private void loadUnreadBadges(){
        MessageApi.getInstance().loadBbsPrompt(new RequestCallback<MessageData.MessageInfo>(){
            @Override
            public void onSuccess(MessageData.MessageInfo msg) {
                super.onSuccess(msg);
                // Badge 0 follows dynamic.has_unread, and badge 1 follows sysnotice.has_unread.
                // Both are set once, when the screen is created.
                tabStrip.setBadgeVisible(0,msg.dynamic.has_unread);
                tabStrip.setBadgeVisible(1,msg.sysnotice.has_unread);
            }
        });
    }
}
