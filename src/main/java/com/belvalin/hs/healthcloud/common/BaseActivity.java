package com.belvalin.hs.healthcloud.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belvalin.hs.healthcloud.common.util.DeviceUtils;
import com.belvalin.hs.healthcloud.common.util.Permission;
import com.belvalin.hs.healthcloud.common.util.PermissionHelper;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.TitleBar;

import de.greenrobot.event.EventBus;

/**
 * Skeleton of every screen. onCreate runs onPreCreate, loadConfig and redirectIfNeeded (the screen
 * finishes when one of them returns false), builds the frame (title bar above a content
 * container; setContentView fills the container), applies the status bar flags, then calls
 * initTitleBar, the view hook (initView), the data hook (initData) and initEvents, and finally
 * asks for the permissions of getPermissions / requiredPermissions, one request at a time.
 * <p>
 * The view hook and the data hook are known under several names in the screens. The default of
 * each name hands on to the next name, so a screen overrides one of them:
 * initView, initContent, setupContent, initContentView, setupViews, initLayout, initViews,
 * bindViews; and initData, initialize, initFragment, initArguments, onInitData,
 * setupContent(Bundle).
 */
public abstract class BaseActivity extends FragmentActivity {

    /** The title bar of the frame. */
    protected TitleBar titleBar;
    /** Root of the frame, carries the screen background. */
    protected View backgroundView;
    protected PermissionHelper permissionHelper;
    /** True between onResume and onPause. */
    protected boolean isForeground;

    private View titleDivider;
    private ViewGroup contentView;
    private float swipeStartX;
    private float swipeStartY;
    private boolean swipeTracking;
    private PermissionHelper optionalPermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreCreate(savedInstanceState);
        if (!loadConfig() || !redirectIfNeeded()) {
            finish();
            return;
        }
        if (shouldRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
        setupWindow();
        super.setContentView(R.layout.layout_base_activity);
        backgroundView = findViewById(R.id.base_root);
        titleDivider = findViewById(R.id.base_title_divider);
        contentView = (ViewGroup) findViewById(R.id.content);
        titleBar = (TitleBar) findViewById(R.id.base_title_bar);
        if (hasDefaultBackground()) {
            setupBackground();
        }
        setTitleBarVisible(hasTitleBar() && isTitleBarVisible() && isTitleBarEnabled() && isTitleVisible()
                && isTitleBarShown() && !isTitleBarHidden() && shouldShowActionBar() && isToolbarEnabled());
        titleBar.setLeftVisible(isNavigationEnabled() && showBackButton() && isHomeEnabled());
        titleBar.setImmersive(ScreenUtils.isTranslucentStatus(this));
        permissionHelper = new PermissionHelper(this);

        initTitleBar();
        setupTitleBar();
        setupToolbar();
        setTitleBarStyle();
        initView();
        initData(savedInstanceState);
        initEvents();

        optionalPermissionHelper = new PermissionHelper(this);
        askPermissions(optionalPermissionHelper, getPermissions(), 0);
    }

    /**
     * Starts the required permissions once the optional ones have all been answered.
     */
    private void onPermissionsAsked(PermissionHelper helper) {
        if (helper == optionalPermissionHelper) {
            optionalPermissionHelper = null;
            PermissionHelper requiredHelper = new PermissionHelper(this);
            requiredHelper.setRequired(true);
            askPermissions(requiredHelper, requiredPermissions(), 0);
        }
    }

    /**
     * Translucent status bar (KitKat and later) unless the screen turns it off, full screen for
     * screens without a status bar, dark status bar icons for light screens (Marshmallow and
     * later).
     */
    private void setupWindow() {
        if (!hasStatusBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (DeviceUtils.isStatusBarTranslucentSupported() && isImmersiveEnabled()
                && isStatusBarTranslucent() && isStatusBarTinted()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (isStatusBarLight() || shouldUseLightStatusBar())) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Asks for permissions[index..] one after the other: the next request starts when the answer
     * to the previous one has arrived.
     */
    private void askPermissions(final PermissionHelper helper, final Permission[] permissions, int index) {
        if (permissions == null) {
            onPermissionsAsked(helper);
            return;
        }
        for (int i = index; i < permissions.length; i++) {
            final int next = i + 1;
            boolean granted = helper.request(permissions[i], new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    askPermissions(helper, permissions, next);
                }

                @Override
                public void onDenied() {
                    askPermissions(helper, permissions, next);
                }
            });
            if (!granted) {
                return;
            }
        }
        onPermissionsAsked(helper);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (contentView == null) {
            super.setContentView(layoutResID);
            return;
        }
        contentView.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentView, true);
    }

    @Override
    public void setContentView(View view) {
        if (contentView == null) {
            super.setContentView(view);
            return;
        }
        contentView.removeAllViews();
        contentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleBar != null) {
            titleBar.setTitle(title == null ? "" : title.toString());
        }
    }

    /**
     * The content container (holds the layout given to setContentView).
     */
    public View getRootView() {
        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    public void setTitleBarVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        titleDivider.setVisibility(visible && showTitleDivider() ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the intent; animated slides in the new screen from the right.
     */
    public void openActivity(Intent intent, boolean animated) {
        startActivity(intent);
        if (animated && isAnimationEnabled()) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this) && shouldRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (!isBackBlocked()) {
            super.onBackPressed();
        }
    }

    /**
     * Swipe back: a swipe that starts at the left edge and ends more than a third of the screen
     * to the right closes the screen like the back key.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnabled() && canSwipeBack() && allowBackGesture() && isSwipeEnabled() && isDrawerEnabled()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    swipeStartX = ev.getRawX();
                    swipeStartY = ev.getRawY();
                    swipeTracking = swipeStartX <= UiUtils.dpToPx(16);
                    break;
                case MotionEvent.ACTION_UP:
                    if (swipeTracking) {
                        swipeTracking = false;
                        float dx = ev.getRawX() - swipeStartX;
                        float dy = Math.abs(ev.getRawY() - swipeStartY);
                        if (dx > ScreenUtils.getScreenWidth() / 3 && dy < dx) {
                            onBackPressed();
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swipeTracking = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // ---- life-cycle hooks ----

    protected void onPreCreate(Bundle savedInstanceState) {
    }

    /**
     * False finishes the screen before anything is built.
     */
    protected boolean loadConfig() {
        return true;
    }

    /**
     * False finishes the screen: a subclass has started another screen in its place.
     */
    protected boolean redirectIfNeeded() {
        return true;
    }

    /**
     * Called when the title bar exists and before the view hook.
     */
    protected void initTitleBar() {
    }

    protected void setupTitleBar() {
    }

    protected void setupToolbar() {
    }

    protected void setTitleBarStyle() {
    }

    /**
     * Puts the background on backgroundView; only called when hasDefaultBackground().
     */
    protected void setupBackground() {
        backgroundView.setBackgroundResource(R.color.bc2);
    }

    protected void initView() {
        initContent();
    }

    protected void initContent() {
        setupContent();
    }

    protected void setupContent() {
        initContentView();
    }

    protected void initContentView() {
        setupViews();
    }

    protected void setupViews() {
        initLayout();
    }

    protected void initLayout() {
        initViews();
    }

    protected void initViews() {
        bindViews();
    }

    protected void bindViews() {
    }

    protected void initData(Bundle savedInstanceState) {
        initialize(savedInstanceState);
    }

    protected void initialize(Bundle savedInstanceState) {
        initFragment(savedInstanceState);
    }

    protected void initFragment(Bundle savedInstanceState) {
        initArguments(savedInstanceState);
    }

    protected void initArguments(Bundle savedInstanceState) {
        onInitData(savedInstanceState);
    }

    protected void onInitData(Bundle savedInstanceState) {
        setupContent(savedInstanceState);
    }

    protected void setupContent(Bundle savedInstanceState) {
    }

    protected void initEvents() {
    }

    /**
     * Runtime permissions asked for once the screen is built.
     */
    protected Permission[] getPermissions() {
        return null;
    }

    /**
     * Runtime permissions the screen cannot do without: after a refusal a dialog leads to the
     * settings, and cancelling it closes the screen.
     */
    protected Permission[] requiredPermissions() {
        return null;
    }

    // ---- switches ----

    protected boolean shouldRegisterEventBus() {
        return false;
    }

    protected boolean hasDefaultBackground() {
        return true;
    }

    protected boolean hasTitleBar() {
        return true;
    }

    protected boolean isTitleBarVisible() {
        return true;
    }

    protected boolean isTitleBarEnabled() {
        return true;
    }

    protected boolean isTitleVisible() {
        return true;
    }

    protected boolean isTitleBarShown() {
        return true;
    }

    protected boolean isTitleBarHidden() {
        return false;
    }

    protected boolean shouldShowActionBar() {
        return true;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean showTitleDivider() {
        return true;
    }

    protected boolean isNavigationEnabled() {
        return true;
    }

    protected boolean showBackButton() {
        return true;
    }

    protected boolean isHomeEnabled() {
        return true;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean canSwipeBack() {
        return true;
    }

    protected boolean allowBackGesture() {
        return true;
    }

    protected boolean isSwipeEnabled() {
        return true;
    }

    protected boolean isDrawerEnabled() {
        return true;
    }

    protected boolean isBackBlocked() {
        return false;
    }

    protected boolean isAnimationEnabled() {
        return true;
    }

    protected boolean hasStatusBar() {
        return true;
    }

    protected boolean isImmersiveEnabled() {
        return true;
    }

    protected boolean isStatusBarTranslucent() {
        return true;
    }

    protected boolean isStatusBarTinted() {
        return true;
    }

    protected boolean isStatusBarLight() {
        return false;
    }

    protected boolean shouldUseLightStatusBar() {
        return false;
    }

    /**
     * Login switches read by the patient screens (all must hold for a screen to need a login).
     */
    protected boolean needLoginCheck() {
        return true;
    }

    protected boolean needsLoginCheck() {
        return true;
    }

    protected boolean isLoginRequired() {
        return true;
    }

    protected boolean requiresLogin2() {
        return true;
    }

    protected boolean isAuthRequired() {
        return true;
    }
}
