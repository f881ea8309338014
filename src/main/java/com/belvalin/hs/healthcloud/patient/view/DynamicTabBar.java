/*
 * Builds a four-tab bottom bar that attaches itself to the hosting MainActivity's content view,
 * keeps the selected tab in step with an optional ViewPager, and reconfigures a shared TitleBar
 * for each tab. Tab icons start from bundled resources and can be replaced by nine remote images
 * requested in loadNavigationBar, which IconLoadCallback collects into tabDrawables before
 * redrawing. Taps go through onClick to applyTabTitle, which sets up the title bar and then calls
 * selectTab. setCallIv must be called before tab 0 or 1 is applied, since callImage is used there
 * without a null check; the pager and title bar are optional.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MessageApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.MessageData;
import com.belvalin.hs.healthcloud.patient.entity.NavigationBar;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.HomeMsgPointEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.MyCircleSelectEvent;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.home.message.MyMessageHomeActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DynamicTabBar extends LinearLayout implements View.OnClickListener{

    /**
     * Receives one downloaded icon, stores it in its slot of tabDrawables and, once nine
     * successful loads have been counted, redraws the tabs. The tab bar is held weakly so a
     * pending download does not keep the view alive; if it has been collected, the result is
     * dropped.
     */
    public static class IconLoadCallback extends RequestCallback<Drawable> {

        private final WeakReference<DynamicTabBar> tabBarRef;
        private int index;

        public IconLoadCallback(DynamicTabBar tabBar, int index) {
            tabBarRef = new WeakReference<DynamicTabBar>(tabBar);
            this.index = index;
        }

        @Override
        public void onSuccess(Drawable drawable) {
            super.onSuccess(drawable);
            DynamicTabBar tabBar = tabBarRef.get();
            if (tabBar != null) {
                // getAndIncrement returns the count before this load, so count is 8 on the ninth
                // success; only successes are counted, so one failed download leaves the bar on
                // its previous icons.
                int count = tabBar.loadedCount.getAndIncrement();
                if (index < 9)
                    tabBar.tabDrawables[index] = drawable;
                // 9张图片全部加载完成后再刷新
                if (count == 8) {
                    // updateTabIcons only covers tabs 1..4, so the background in slot 0 is applied
                    // separately on the next line.
                    tabBar.updateTabIcons();
                    tabBar.tabIcons[0].setImageDrawable(tabBar.tabDrawables[0]);
                }
            }
        }
    }


    private ImageView callImage;
    private boolean showCall;



    private ImageLoader imageLoader;
    private ViewPager viewPager;

    private TitleBar titleBar;
    /**
     * Slot 0 is the bar background and slots 1..4 are the four tabs, so tab position p uses
     * tabIcons[p + 1].
     */
    public ImageView[] tabIcons;
    private View[] tabPoints;
    /**
     * Slot 0 is the background, slots 1..4 the unselected icons and 5..8 the selected icons of the
     * same tabs; initViews replaces this array with bundled defaults in that same layout.
     */
    private Drawable [] tabDrawables = new Drawable[9];
    private int currentPosition = 0;
    /**
     * Counts successful icon loads for the current loadNavigationBar call and is reset to 0 when a
     * new set is requested.
     */
    private AtomicInteger loadedCount = new AtomicInteger(0);
    private int pendingIndex = 0;

    /** 消息 */
    public ImageView messageIcon;
    private MainActivity activity;
    //******************* 构造函数和初始化方法 ***************************//

    public DynamicTabBar(Context context) {
        super(context);
        // The cast fails unless the context is a MainActivity; the activity is later used for its
        // tabStrip and to start the message screen.
        this.activity = (MainActivity) context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_tab_bar, this);
        ViewGroup container = (ViewGroup) ((Activity) getContext())
                .getWindow().getDecorView().findViewById(android.R.id.content);
        // Adds this bar to the activity's content FrameLayout, pinned to the bottom, full width
        // and as tall as its content.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        tabIcons = new ImageView[]{
                (ImageView) findViewById(R.id.bg_tab_bar),
                (ImageView) findViewById(R.id.tab_home_0),
                (ImageView) findViewById(R.id.tab_home_1),
                (ImageView) findViewById(R.id.tab_home_2),
                (ImageView) findViewById(R.id.tab_home_4),
        };
        // Indexed by tab position 0..3, like hideTabPoint's argument.
        tabPoints = new View[] {
                findViewById(R.id.tab_home_0_point),
                findViewById(R.id.tab_home_1_point),
                findViewById(R.id.tab_home_2_point),
                findViewById(R.id.tab_home_4_point)
        };
        tabDrawables = new Drawable[] {
                getResources().getDrawable(R.mipmap.tab_bg),
                getResources().getDrawable(R.mipmap.tab_0),
                getResources().getDrawable(R.mipmap.tab_1),
                getResources().getDrawable(R.mipmap.tab_2),
                getResources().getDrawable(R.mipmap.tab_4),
                getResources().getDrawable(R.mipmap.tab_0_checked),
                getResources().getDrawable(R.mipmap.tab_1_checked),
                getResources().getDrawable(R.mipmap.tab_2_checked),
                getResources().getDrawable(R.mipmap.tab_4_checked),
        };
        // Only four containers get clicks; tab_container_4 is the one onClick maps to position 3.
        findViewById(R.id.tab_container_0).setOnClickListener(this);
        findViewById(R.id.tab_container_1).setOnClickListener(this);
        findViewById(R.id.tab_container_2).setOnClickListener(this);
        findViewById(R.id.tab_container_4).setOnClickListener(this);
        imageLoader = new ImageLoader(getContext());
    }

    //******************* tab选中相关控制 ***************************//

    private void updateTabIcons() {
        // Tab i shows tabDrawables[i] when unselected and tabDrawables[i + 4] when selected; for
        // example tab icon 2 uses slot 2 or slot 6.
        for (int i = 1; i < 5; i ++) {
            imageLoader.displayDrawable(tabIcons[i],
                    tabIcons[i].isSelected() ? tabDrawables[i + 4] : tabDrawables[i]);
        }
    }

    private void refreshUserInfo() {
        if (UserManager.getInstance().isLoggedIn()) {
            // Fetched only when logged in and without a loading indicator; the overridden
            // callbacks just defer to the base class.
            UserManager.getInstance().fetchUserInfo(new RequestCallback<User>() {
                @Override
                public void onSuccess(User user) {
                    super.onSuccess(user);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public boolean isShowLoading() {
                    return false;
                }
            });
        }
    }

    /**
     * 加载事件提醒
     */
    public void loadUnreadMessages() {
        // Runs without a loading indicator and reports the unread flag as a HomeMsgPointEvent on
        // EventBus rather than updating a view here.
        MessageApi.getInstance().loadMessagePrompt(new RequestCallback<MessageData.MessageInfo>() {
            @Override
            public void onSuccess(MessageData.MessageInfo messageInfo) {
                super.onSuccess(messageInfo);
                EventBus.getDefault().post(new HomeMsgPointEvent(messageInfo.has_unread));
            }

            @Override
            public boolean isShowLoading() {
                return false;
            }
        });

    }
    /**
     * 底部菜单选择
     */
    public void selectTab(int position) {
        if (viewPager != null) {
            // false switches the page at once, without the smooth scroll animation.
            viewPager.setCurrentItem(position, false);
        }
        currentPosition = position;
        // Clears all four tabs before marking one, so exactly one stays selected; position must be
        // 0..3, since tabIcons[position + 1] is read.
        for (int i = 0; i < 4; i ++ ) {
            tabIcons[i + 1].setSelected(false);
        }
        tabIcons[position + 1].setSelected(true);
        // Runs after the selection change because updateTabIcons picks each drawable from
        // isSelected.
        updateTabIcons();
    }

    public void loadNavigationBar(NavigationBar bar) {
        // Loads only when there is at least one background and four images of each kind; otherwise
        // the current icons stay unchanged.
        if (bar != null && !bar.hasNoImage() && bar.backGround.size() >= 1 &&
                bar.highlight.size() >= 4 && bar.noHighlight.size() >= 4) {
            loadedCount.set(0);
            // URLs are listed as background, four unselected, four selected, so list index i
            // matches tabDrawables slot i and IconLoadCallback index i.
            List<String> iconUrlList = new ArrayList<>();
            iconUrlList.add(bar.backGround.get(0).imgUrl);
            for (int i = 0; i < 4; ++i) {
                iconUrlList.add(bar.noHighlight.get(i).imgUrl);
            }
            for (int i = 0; i < 4; ++i) {
                iconUrlList.add(bar.highlight.get(i).imgUrl);
            }
            for (int i = 0; i < 9; ++i) {
                imageLoader.load(iconUrlList.get(i), new IconLoadCallback(this, i));
            }
        }
    }

    /**
     * 根据选中的tab来控制TitleBar显示的内容
     */
    public void applyTabTitle(int position) {
        // Positions outside 0..3 match no case and change nothing; every case ends in selectTab
        // with the same position.
        switch (position) {
            case 0:
                callImage.setVisibility(showCall ? VISIBLE : GONE);
                if (titleBar != null) {
                    titleBar.setVisibility(View.GONE);
                }
                refreshUserInfo();
                selectTab(0);
                break;
            case 1:
                callImage.setVisibility(showCall ? VISIBLE : GONE);
                if (titleBar != null) {
                    titleBar.setCustomTitle(null);
                    titleBar.setVisibility(View.VISIBLE);
                    titleBar.setTitle("家庭");
                    titleBar.setBackgroundResource(0);
                    // Actions are cleared before the message action is added so repeated switches
                    // do not stack icons; messageIcon is repointed to the new action view.
                    titleBar.removeAllActions();
                    titleBar.setLeftVisible(false);
                    messageIcon = (ImageView) titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.ic_bar_message) {
                        @Override
                        public void performAction(View view) {
                            activity.startActivity(new Intent(activity, MyMessageHomeActivity.class));
                        }
                    });
                }
                selectTab(1);
                break;
            case 2:
                if (titleBar != null) {
                    // The circle tab shows the activity's tabStrip as its title instead of text.
                    titleBar.setCustomTitle(activity.tabStrip);
                    titleBar.setVisibility(View.VISIBLE);
                    titleBar.setLeftVisible(false);
                    titleBar.removeAllActions();
                    messageIcon = (ImageView) titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.ic_bar_message) {
                        @Override
                        public void performAction(View view) {
                            StatService.trackCustomKVEvent(activity, "JkyCircleNews", null);
                            activity.startActivity(new Intent(activity, MyMessageHomeActivity.class));
                        }
                    });
                }
                // Tells subscribers the circle tab was chosen, before selectTab moves the pager.
                EventBus.getDefault().post(new MyCircleSelectEvent());
                selectTab(2);
                break;
            case 3:
                if (titleBar != null) {
                    titleBar.setCustomTitle(null);
                    // Unlike tabs 0 and 1, the call image is hidden here only when a title bar is
                    // set.
                    callImage.setVisibility(GONE);
                    titleBar.setVisibility(View.GONE);
                    titleBar.setTitle("个人中心");
                    titleBar.setBackgroundResource(0);
                    titleBar.removeAllActions();
                    titleBar.setLeftVisible(false);
                }
                selectTab(3);
                break;
        }
    }

    public void hideTabPoint(int index) {
        // index is a tab position 0..3.
        tabPoints[index].setVisibility(GONE);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    //******************* 底部tab点击相关 ***************************//

    @Override
    public void onClick(View v) {
        // Tapping the tab already shown returns early, so the title bar is not rebuilt and unread
        // messages are not reloaded.
        switch (v.getId()) {
            case R.id.tab_container_0:
                if (currentPosition == 0) {
                    return;
                }
                applyTabTitle(0);
                break;
            case R.id.tab_container_1:
                if (currentPosition == 1) {
                    return;
                }
                // The family tab posts its update event before its title bar is set up.
                EventBus.getDefault().post(new FamilyUpdateEvent());
                applyTabTitle(1);
                break;
            case R.id.tab_container_2:
                if (currentPosition == 2) {
                    return;
                }
                applyTabTitle(2);
                break;
            case R.id.tab_container_4:
                if (currentPosition == 3) {
                    return;
                }
                applyTabTitle(3);
                break;
        }
        // Reached only after a real tab switch.
        loadUnreadMessages();
    }

    //******************* call图片是否显示问题 ***************************//


    public void setCallIv(ImageView  iv) {
        this.callImage = iv;
    }

    public void setIsShowCall(boolean isShowCall) {
        // Read on the next switch to tab 0 or 1; changing it does not by itself show or hide
        // callImage.
        this.showCall = isShowCall;
    }

    public void setPager(ViewPager pager) {
        // Optional; selectTab skips the pager when it is null.
        this.viewPager = pager;
    }

    public void setTitleBar(TitleBar titleBar) {
        // Optional; applyTabTitle skips every title bar change when it is null.
        this.titleBar = titleBar;
    }
}
