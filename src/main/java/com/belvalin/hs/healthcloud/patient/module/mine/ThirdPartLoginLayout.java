/*
 * Compound view holding four third-party login icons. Each tap records two stat events, sets
 * UserManager's login type, and starts a platform login whose callback shows and hides a loading
 * dialog. The ActionTracker page id is chosen from the type of the hosting activity. A host that
 * is not one of the three login screens listed gets no ActionTracker click at all. Results flow
 * through UserManager, and ShiminAuthManager is closed when the view leaves the window.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ShiminAuthManager;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

public class ThirdPartLoginLayout extends LinearLayout implements View.OnClickListener {
    private ImageView wechatLoginView;
    private ImageView qqLoginView;
    private ImageView sinaLoginView;
    private ImageView shiminLoginView;

    private UserManager userManager;
    private ShiminAuthManager thirdPartyAuthManager;

    /**
     * Every constructor ends in initViews, so the icons are bound whether the view is built in
     * code or inflated from XML, with or without a style.
     */
    public ThirdPartLoginLayout(Context context) {
        super(context);
        initViews();
    }

    public ThirdPartLoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ThirdPartLoginLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThirdPartLoginLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated layout to this view, so the four ids
        // below are found among its children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_thirdpart_login, this);

        wechatLoginView = (ImageView) findViewById(R.id.tv_wechat_login);
        qqLoginView = (ImageView) findViewById(R.id.tv_qq_login);
        sinaLoginView = (ImageView) findViewById(R.id.tv_sina_login);
        shiminLoginView = (ImageView) findViewById(R.id.tv_shimin_login);

        wechatLoginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        sinaLoginView.setOnClickListener(this);
        shiminLoginView.setOnClickListener(this);

        UiUtils.setPressFeedback(wechatLoginView);
        UiUtils.setPressFeedback(qqLoginView);
        UiUtils.setPressFeedback(sinaLoginView);
        UiUtils.setPressFeedback(shiminLoginView);

        userManager = UserManager.getInstance();
        thirdPartyAuthManager = ShiminAuthManager.getInstance();
    }

    @Override
    public void onClick(View v) {
        // getContext() must be an Activity. Each branch casts it before the instanceof tests, and
        // LoginCallback casts it again for the loading dialog.
        switch (v.getId()) {
            case R.id.tv_qq_login:

                //Stat
                StatService.trackCustomKVEvent(getContext(),
                        "JkyLoginQQ",null);

                //Stat
                if ((Activity) getContext() instanceof FirstLoginActivity){
                    ActionTracker.logClick("page_zcdl_zc", "button_qq");
                }else if ((Activity) getContext() instanceof VerifyCodeLoginActivity){
                    ActionTracker.logClick("page_zcdl_yzmdl", "button_qq");
                }else if ((Activity) getContext() instanceof PwdLoginActivity){
                    ActionTracker.logClick("page_zcdl_mmdl", "button_qq");
                }

                // loginType is set on the manager before the login call, so it already holds this
                // platform when loginWithPlatform runs.
                userManager.loginType = UserManager.PLATFORM_QQ;
                userManager.loginWithPlatform(QQ.NAME, new LoginCallback());
                break;
            case R.id.tv_wechat_login:

                //Stat
                StatService.trackCustomKVEvent(getContext(),
                        "JkyLoginWeChat",null);

                //Stat
                if ((Activity) getContext() instanceof FirstLoginActivity){
                    ActionTracker.logClick("page_zcdl_zc", "button_wx");
                }else if ((Activity) getContext() instanceof VerifyCodeLoginActivity){
                    ActionTracker.logClick("page_zcdl_yzmdl", "button_wx");
                }else if ((Activity) getContext() instanceof PwdLoginActivity){
                    ActionTracker.logClick("page_zcdl_mmdl", "button_wx");
                }

                userManager.loginType = UserManager.PLATFORM_WECHAT;
                // Only the WeChat login adds error handling here. After the parent's onError, an
                // ApiException's message is shown as a toast; other exceptions get nothing extra.
                userManager.loginWithPlatform(Wechat.NAME, new LoginCallback(){
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);

                        if (e instanceof ApiException) {
                            ApiException error = (ApiException) e;
                            UiUtils.showToast(getContext(), error.getMessage());
                        }
                    }
                });
                break;
            case R.id.tv_sina_login:

                //Stat
                StatService.trackCustomKVEvent(getContext(),
                        "JkyLoginSinaWeibo",null);

                //Stat
                if ((Activity) getContext() instanceof FirstLoginActivity){
                    ActionTracker.logClick("page_zcdl_zc", "button_wb");
                }else if ((Activity) getContext() instanceof VerifyCodeLoginActivity){
                    ActionTracker.logClick("page_zcdl_yzmdl", "button_wb");
                }else if ((Activity) getContext() instanceof PwdLoginActivity){
                    ActionTracker.logClick("page_zcdl_mmdl", "button_wb");
                }

                userManager.loginType = UserManager.PLATFORM_WEIBO;
                userManager.loginWithPlatform(SinaWeibo.NAME, new LoginCallback());
                break;
            case R.id.tv_shimin_login:

                //Stat
                StatService.trackCustomKVEvent(getContext(),
                        "JkyLoginShiMingYun",null);

                //Stat
                if ((Activity) getContext() instanceof FirstLoginActivity){
                    ActionTracker.logClick("page_zcdl_zc", "button_smy");
                }else if ((Activity) getContext() instanceof VerifyCodeLoginActivity){
                    ActionTracker.logClick("page_zcdl_yzmdl", "button_smy");
                }else if ((Activity) getContext() instanceof PwdLoginActivity){
                    ActionTracker.logClick("page_zcdl_mmdl", "button_smy");
                }

                userManager.loginType = UserManager.PLATFORM_SMY;
                // The Shimin platform is passed by the literal name "e_shimin" rather than a
                // ShareSDK NAME constant like the other three.
                userManager.loginWithPlatform("e_shimin",new LoginCallback());
                break;
        }
    }

    /**
     * ShiminAuthManager is closed on every detach, whichever login, if any, was started from this
     * view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        thirdPartyAuthManager.close();
    }

    /**
     * Shared callback for all four logins. It shows the loading dialog on start and dismisses it
     * on finish, and leaves success and error handling to RequestCallback unless a branch
     * overrides it, as the WeChat one does.
     */
    class LoginCallback extends RequestCallback<User> {
        @Override
        public void onStart() {
            super.onStart();

            UiUtils.showLoadingDialog((Activity) getContext());
        }

        @Override
        public void onFinish() {
            super.onFinish();

            UiUtils.dismissLoadingDialog((Activity) getContext());
        }
    }

}
