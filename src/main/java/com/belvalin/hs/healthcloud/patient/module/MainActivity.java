/*
 * Hosts the main screen: a NoScrollViewPager with four fragment pages (home, family, circle,
 * mine), a DynamicTabBar and a floating call button. initView builds the layout, pager and tab
 * bar, and initialize then uses pager and homeTabLayout, so initView must have run first.
 * initialize sets up the photo picker, restores or creates the page-to-tag map, and installs the
 * adapter, the page listener and double-back exit; it also starts the update check and the
 * telephone-ad request. fragmentTags and currentPosition are shared by the adapter, onResume and
 * onSaveInstanceState so fragments can be found again after recreation. onEvent handlers react to
 * finish, account, user and message events.
 */
package com.belvalin.hs.healthcloud.patient.module;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.PhotoPickCallbacks;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.DoubleBackExit;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.common.view.NoScrollViewPager;
import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.QiniuUploader;
import com.belvalin.hs.healthcloud.patient.api.TelephoneAdApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.component.update.AppUpdater;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.entity.HomeBannerFuncEntity;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.AppFinishEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.CAfaceSuccessEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.HomeMsgPointEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.NewMessageEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.healthcloud.patient.module.circle.CircleHomeFragment;
import com.belvalin.hs.healthcloud.patient.module.family.FamilyFragment;
import com.belvalin.hs.healthcloud.patient.module.home.HomeFragment;
import com.belvalin.hs.healthcloud.patient.module.launch.TutorialActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.PwdLoginActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.VerifyCodeLoginActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.MineFragment;
import com.belvalin.hs.healthcloud.patient.module.mine.userinfo.AddressActivity;
import com.belvalin.hs.healthcloud.patient.module.service.RefreshableWebPage;
import com.belvalin.hs.healthcloud.patient.view.DynamicTabBar;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    public ImageView callImageView;
    public NoScrollViewPager pager;
    public DynamicTabBar homeTabLayout;
    public PagerSlidingTabStrip tabStrip;
    /**
     * Maps page index to the FragmentManager tag of that page's fragment; it is saved under "tag"
     * so getItem can return restored fragments instead of building new ones.
     */
    private HashMap<Integer, String> fragmentTags;//用来管理viewpage的fragment
    private DoubleBackExit.DoubleBackExitHandler doubleBackExit;
    private ImageLoader imageLoader;
    /**
     * Filled in only when the TelephoneAd request succeeds; while it is null, the call button
     * falls back to the hotline dialog.
     */
    private HomeBannerFuncEntity.TelephoneAd telephoneAd;

    private View circleCardView;
    private Dialog circleDialog;
    /**
     * Thumb path of the last picked avatar; it stays null until a photo is picked and is passed
     * as-is to uploadAvatar.
     */
    private String avatarPath;
    private EditText nicknameEdit;
    private CircleImageView circleAvatar;
    private ImageView avatarCameraIcon;
    private PhotoPicker photoPicker;

    /**
     * Page index to select: the int "position" extra on a fresh start, the saved value after
     * recreation, or a parsed string "position" in onNewIntent.
     */
    private int currentPosition = 0;

    /**
     * When false, both dispatchTouchEvent and onTouchEvent swallow touches. initView sets it false
     * while the "key_guide_home" preference is still true.
     */
    private boolean touchEnabled = true;

    /**
     * Returns true only while the stored flag is still unset or true, and immediately writes
     * false, so later calls return false until preference data is cleared. Calling it therefore
     * consumes the first-open state.
     */
    private boolean checkFirstOpenCircle() {
        boolean isFirstOpenCircle = PreferenceUtils.getBoolean(this, "key_first_login_open_circle", true);
        LogUtils.log("xyz-->isFirstOpenCircle=" + isFirstOpenCircle);
        if (isFirstOpenCircle) {
            PreferenceUtils.putBoolean(this, "key_first_login_open_circle", false);
        }
        return isFirstOpenCircle;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super keeps the event from reaching any view, so the
        // whole screen ignores touches while the gate is closed.
        if (touchEnabled) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    protected boolean allowBackGesture() {
        return false;
    }

    @Override
    protected boolean needLoginCheck() {
        return false;
    }

    @Override
    protected void initView() {
        // A user with an empty display value is sent to AddressActivity first; this screen is
        // still built underneath it.
        if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().display)) {
            Intent intent = new Intent(this, AddressActivity.class);
            startActivity(intent);
        }

        TutorialActivity.showOnVersionUpgrade(this);

        setContentView(R.layout.activity_main);
        pager = (NoScrollViewPager) findViewById(R.id.pager_main);
        callImageView = (ImageView) findViewById(R.id.call_iv);
        // Inflated with no parent and not attached to any container here.
        tabStrip = (PagerSlidingTabStrip) LayoutInflater.from(this).inflate(R.layout.layout_circle_tab, null);
        callImageView.setOnClickListener(this);
        titleBar.setLeftVisible(false);
        titleBar.setVisibility(View.GONE);
        setupHomeTabs();
        if (UserManager.getInstance().isLoggedIn()) {
            initLoggedInState();
        } else {
            selectMineTab();
        }
        UiUtils.setPressFeedback(callImageView);

        // The default of true closes the touch gate on first launch. Within this class only false
        // is ever passed to setTouchEnabled, so only an outside call to setTouchEnabled(true)
        // reopens it.
        if (PreferenceUtils.getBoolean(this, "key_guide_home", true)) {
            setTouchEnabled(false);
        }
    }

    private void setupHomeTabs() {
        homeTabLayout = new DynamicTabBar(this);
        homeTabLayout.setPager(pager);
        homeTabLayout.setTitleBar(titleBar);
        homeTabLayout.setCallIv(callImageView);
        // Posted so it runs after layout, when the tab bar has a measured height; before layout,
        // getHeight() returns 0.
        homeTabLayout.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pager.getLayoutParams();
                // The bottom margin keeps pages clear of the tab bar. It uses the measured
                // bg_tab_bar height when the bar has been laid out, and otherwise the
                // tab_host_height dimension.
                if (homeTabLayout.getHeight() > 0) {
                    layoutParams.bottomMargin = homeTabLayout.findViewById(R.id.bg_tab_bar).getHeight();
                } else {
                    layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.tab_host_height);
                }
                pager.setLayoutParams(layoutParams);
            }
        });
    }

    private void initLoggedInState() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the picker, and only once initialize has created it;
        // cancelled picks leave the card unchanged.
        if (resultCode == RESULT_OK && photoPicker != null) {
            photoPicker.handleResult(requestCode, resultCode, data, new PhotoPickCallbacks.PhotoPickCallback() {
                @Override
                public void onPicked(List<PhotoModel> photoModelList) {
                    if (photoModelList != null && !photoModelList.isEmpty()) {
                        // Only the first model is used, matching the max count of 1. Its thumb
                        // path becomes avatarPath and replaces the camera placeholder icon.
                        avatarPath = photoModelList.get(0).getThumbPath();
                        imageLoader.load(circleAvatar, avatarPath, R.mipmap.ic_user_default);
                        avatarCameraIcon.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(this);

        photoPicker = new PhotoPicker(this);
        // Configured for a single cropped 500x500 image, used for the circle card avatar.
        photoPicker.setMaxCount(1);
        photoPicker.setNeedCrop(true);
        photoPicker.setCropSize(500, 500);

        // After recreation, the saved map lets getItem find fragments the FragmentManager has
        // already restored. A fresh start begins with an empty map sized for the four pages.
        if (savedInstanceState != null) {
            fragmentTags = (HashMap<Integer, String>) savedInstanceState.getSerializable("tag");
            currentPosition = savedInstanceState.getInt("position");
        } else {
            fragmentTags = new HashMap<>(4);
            // A missing extra defaults to 0, the home page.
            currentPosition = getIntent().getIntExtra("position", 0);
        }
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Fixed at four pages; getItem handles exactly positions 0 to 3.
                return 4;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Records the tag the FragmentManager actually assigned to each page, whether
                // super created the fragment or reattached an existing one.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragmentTags.put(position, fragment.getTag());
                return fragment;
            }

            @Override
            public Fragment getItem(int position) {
                // Looks up an existing fragment by its recorded tag first, so a restored fragment
                // is returned instead of a duplicate.
                String tag = fragmentTags.get(position);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    // The stat event is logged only when a new fragment is constructed, not each
                    // time its page is shown.
                    switch (position) {
                        case 0:
                            fragment = new HomeFragment();
                            StatService.trackCustomKVEvent(MainActivity.this, "JkyTabHome", null);
                            break;
                        case 1:
                            fragment = new FamilyFragment();
                            StatService.trackCustomKVEvent(MainActivity.this, "JkyTabFamily", null);
                            break;
                        case 2:
                            fragment = new CircleHomeFragment();
                            StatService.trackCustomKVEvent(MainActivity.this, "JkyTabHealthCircle", null);
                            break;
                        case 3:
                            fragment = new MineFragment();
                            StatService.trackCustomKVEvent(MainActivity.this, "JkyTabMy", null);
                            break;
                    }
                }
                return fragment;
            }
        });


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LogUtils.log("xyz-->position=" + position);
                // The circle page is index 2. checkFirstOpenCircle runs before the nickname test
                // and clears its flag either way. So the card is offered at most once, and never
                // if the nickname had already been changed at that moment.
                if (position == 2) {
                    if (checkFirstOpenCircle() && !UserManager.getInstance().getCurrentUser().isChangedNickName) {
                        showCircleCard();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        doubleBackExit = new DoubleBackExit.DoubleBackExitHandler(new DoubleBackExit.DoubleBackListener() {
            @Override
            public void onFirstBack() {
                // First back press only shows the exit hint toast.
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onExit() {
                // On the second press this screen finishes first, then BaseApp.exit() is called.
                finish();
                BaseApp.getInstance().exit();
            }
        }, 3000);
        // Applies the starting page chosen above to the tab bar.
        homeTabLayout.applyTabTitle(currentPosition);
        new AppUpdater(this).checkUpdate(AppConfigManager.getInstance().getAppUpdate(), false);
        // The ad result only decides which dialog the call button opens; request errors stay
        // silent because showErrorTip returns false.
        new TelephoneAdApi().getTelephoneAd(new RequestCallback<HomeBannerFuncEntity.TelephoneAd>() {
            @Override
            public void onSuccess(HomeBannerFuncEntity.TelephoneAd ad) {
                super.onSuccess(ad);
                telephoneAd = ad;
            }

            @Override
            public boolean showErrorTip() {
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Here position arrives as a String extra, unlike the int extra read in initialize. A
            // non-numeric value makes parseInt throw before assignment, so currentPosition stays
            // unchanged and the exception is swallowed.
            String position = intent.getStringExtra("position");
            if (!TextUtils.isEmpty(position)) {
                currentPosition = Integer.parseInt(position);
                if (homeTabLayout != null) {
                    homeTabLayout.applyTabTitle(currentPosition);
                }
            }
        } catch (Exception e) {
            //ignore exception
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_iv:
                // The online-chat prompt is used only when the ad has a hoplink and isOpen 1;
                // otherwise the hotline dialog is shown.
                if (telephoneAd != null && !TextUtils.isEmpty(telephoneAd.hoplink) && telephoneAd.isOpen == 1) {
                    UiUtils.showConfirmDialogWithCancel(this, "400客服线路繁忙", "客服电话正忙，要不先跟健康云在线客服聊几句？", "走你", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Logged-in users go to the chat page, whose URL is the hoplink with
                            // the uid appended directly. For example, hoplink "X" and uid "42"
                            // give "X42".
                            if (UserManager.getInstance().isLoggedIn()) {
                                if (telephoneAd.hoplink != null) {
                                    // Cookies are enabled, and the chat host gets the value "1"
                                    // only when it has no cookie yet; the cookie store is then
                                    // synced before the page is opened.
                                    CookieSyncManager.createInstance(MainActivity.this);
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    cookieManager.setAcceptCookie(true);
                                    String cookie = cookieManager.getCookie("p.qiao.baidu.com");
                                    if (TextUtils.isEmpty(cookie)) {
                                        cookieManager.setCookie("p.qiao.baidu.com", "1");
                                    }

                                    CookieSyncManager.getInstance().startSync();
                                    new WebViewActivity.IntentBuilder(MainActivity.this)
                                            .url(telephoneAd.hoplink + UserManager.getInstance().getCurrentUser().uid)
                                            .start();
                                }
                            } else {
                                // Guests are asked to log in first. The "key_has_pwd_login"
                                // preference picks the password login screen, otherwise the
                                // verification-code login screen.
                                UiUtils.showConfirmDialog(MainActivity.this, "您还未登录，登录后，方可发起客服聊天。",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (PreferenceUtils.getBoolean(MainActivity.this,
                                                        "key_has_pwd_login", false)) {
                                                    startActivity(new Intent(MainActivity.this, PwdLoginActivity.class));
                                                } else {
                                                    startActivity(new Intent(MainActivity.this, VerifyCodeLoginActivity.class));
                                                }
                                            }
                                        });
                            }
                        }
                    }, "先等等", null);
                } else {
                    // Hotline dialog, 275 dp wide, which closes on an outside touch or the close
                    // button.
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_call, null);
                    final Dialog dialog = UiUtils.showDialogWithWidth(this, dialogView, UiUtils.dpToPx(275));
                    dialog.setCanceledOnTouchOutside(true);

                    final TextView callTextView = (TextView) dialogView.findViewById(R.id.call_iv);
                    ImageView closeButton = (ImageView) dialogView.findViewById(R.id.close_btn);
                    Button callButton = (Button) dialogView.findViewById(R.id.call_btn);

                    UiUtils.setPressFeedback(closeButton);
                    UiUtils.setPressFeedback(callButton);

                    // If a call image URL is stored in preferences, it loads asynchronously into
                    // the dialog's call_iv view once ready; with no URL, the layout's own image
                    // stays.
                    String url = PreferenceUtils.getString(this, "call_image_url");
                    if (!TextUtils.isEmpty(url)) {
                        imageLoader.load(url, new RequestCallback<Drawable>() {
                            @Override
                            public void onSuccess(Drawable result) {
                                super.onSuccess(result);
                                if (result != null) {
                                    imageLoader.display(callTextView, result);
                                }
                            }
                        });
                    }
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dials the consumerHotline number from the common app config at the
                            // moment of the tap.
                            IntentUtils.callPhone(MainActivity.this, AppConfigManager.getInstance().getCommon().consumerHotline);
                        }
                    });
                }
                break;
        }
    }

    public void selectMineTab() {
        // Hides the tab point on index 3, the mine page; the pager's selected page is not changed.
        homeTabLayout.hideTabPoint(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads unread message state every time the screen returns to the foreground.
        homeTabLayout.loadUnreadMessages();
        // currentPosition changes only at start, in onNewIntent and in onSaveInstanceState, not on
        // swipes or tab taps. If it points to the mine page and that fragment is a
        // RefreshableWebPage, the page reloads on each resume.
        if (currentPosition == 3) {
            String tag = fragmentTags.get(currentPosition);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof RefreshableWebPage) {
                ((RefreshableWebPage) fragment).refreshPage();
            }
        }
    }

    /**
     * 创建圈子名片
     */
    private void showCircleCard() {
        // closeImageView is set only on the first inflation of the card; the close listener is
        // attached on the path where circleDialog is still null.
        ImageView closeImageView = null;
        ActionTracker.logEvent("impression", "popup_qmp");
        // The card view is built once and reused, so the nickname, avatar and picked path survive
        // between shows.
        if (circleCardView == null) {
            circleCardView = View.inflate(this, R.layout.layout_circle_card, null);

            closeImageView = (ImageView) circleCardView.findViewById(R.id.iv_close);
            circleAvatar = (CircleImageView) circleCardView.findViewById(R.id.iv_circle_avatar);
            avatarCameraIcon = (ImageView) circleCardView.findViewById(R.id.iv_circle_avatar_camera);
            nicknameEdit = (EditText) circleCardView.findViewById(R.id.et_nickname);
            final Button startButton = (Button) circleCardView.findViewById(R.id.btn_start_circle);

            // Start stays disabled until the nickname has a non-blank character. For example, "  "
            // keeps it disabled and " a " enables it.
            startButton.setEnabled(false);
            nicknameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        startButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                    }
                }
            });
            circleAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoPicker != null) {
                        photoPicker.open();
                    }
                }
            });
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionTracker.logEvent("click", "popup_qmp", "button_kqqsh");
                    StatService.trackCustomKVEvent(MainActivity.this, "JkyCircleHotBannerStrartButton", null);
                    submitNickname();
                }
            });

            // Prefills the current avatar for display only; avatarPath is not set from it.
            String avatar = UserManager.getInstance().getCurrentUser().avatar;
            if (!TextUtils.isEmpty(avatar)) {
                imageLoader.load(circleAvatar, avatar, R.mipmap.ic_user_default);
                avatarCameraIcon.setVisibility(View.GONE);
            }
        }
        if (circleDialog == null) {
            // The first show creates the dialog through showFullWidthDialog; later calls reshow
            // the same dialog.
            circleDialog = UiUtils.showFullWidthDialog(this, circleCardView);
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (circleDialog != null) {
                        ActionTracker.logEvent("click", "popup_qmp", "button_gb");
                        circleDialog.dismiss();
                    }
                }
            });
        } else {
            circleDialog.show();
        }
    }

    private void submitNickname() {
        String nickname = nicknameEdit.getText().toString();
        // Counts the untrimmed text, so spaces count toward the limit. For example, "abcdefghij"
        // (10 chars) passes, while 11 chars shows a toast and skips the upload.
        if (nickname.length() > 10) {
            UiUtils.showToast(this, "昵称不能超过10个字符");
            return;
        }
        QiniuUploader qiniuUploader = new QiniuUploader(this);
        // Sends avatarPath (null if no photo was picked) with the nickname. The loading dialog
        // covers the request from onStart to onFinish, and the card closes only in onSuccess, so a
        // failure leaves it open.
        qiniuUploader.uploadAvatar(avatarPath, nickname, new RequestCallback<User>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(MainActivity.this);
            }

            @Override
            public void onSuccess(User result) {
                super.onSuccess(result);
                circleDialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(MainActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only back, is passed to the double-back handler, and its return value
        // decides whether the key counts as consumed.
        return doubleBackExit.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tag", fragmentTags);
        // Reads the pager's current item so the page actually visible is what gets restored.
        currentPosition = pager.getCurrentItem();
        outState.putInt("position", currentPosition);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same touch gate as dispatchTouchEvent, applied to touches that no view consumed.
        if (touchEnabled) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public void onEvent(AppFinishEvent event) {
        finish();
    }

    public void onEvent(UserUpdateEvent event){
        // A user update hides the mine tab point again.
        selectMineTab();
    }

    @Override
    public void onEvent(AccountChangeEvent event) {
        // Finishes only when the account change left no logged-in user.
        if (!UserManager.getInstance().isLoggedIn()) {
            finish();
        }
    }

    public void onEvent(HomeMsgPointEvent homeMsgPointEvent){
        // Ignored until the tab bar and its message icon exist; the event's unread flag picks the
        // red or plain icon.
        if (homeTabLayout != null && homeTabLayout.messageIcon != null){
            if (homeMsgPointEvent.mHasUnread){
                homeTabLayout.messageIcon.setImageResource(R.mipmap.ic_bar_message_red);
            }else {
                homeTabLayout.messageIcon.setImageResource(R.mipmap.ic_bar_message);
            }
        }
    }

    public void onEvent(NewMessageEvent newMessageEvent){
        LogUtils.log("new message===========");
    }

    public void onEvent(CAfaceSuccessEvent caFaceSuccessEvent){
        // Resets the tab bar title state to page 0.
        homeTabLayout.applyTabTitle(0);
    }
}
