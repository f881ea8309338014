/*
 * Lists the customer service contacts. The first is a hotline number from the common app config,
 * dialled after a confirm dialog. The second is an online chat row driven by a telephone-ad record
 * fetched at start. The row is shown only when the record's isOpen is 1. Tapping it with a
 * non-empty hoplink asks for confirmation, then opens a web chat for logged-in users or offers
 * login to others.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.TelephoneAdApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.HomeBannerFuncEntity;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;

/**
 * 联系客服
 */
public class CustomerServiceActivity extends BaseActivity {
    private TextView phoneText;
    private View hotlineLayout, onlineLayout;
    private TelephoneAdApi bannerService;
    /**
     * Starts as an empty object and is replaced by the fetched record; it is read again when the
     * chat row is tapped.
     */
    private HomeBannerFuncEntity.TelephoneAd telephoneAd;


    private void loadTelephoneAd() {
        bannerService.getTelephoneAd(new RequestCallback<HomeBannerFuncEntity.TelephoneAd>() {
            @Override
            public void onSuccess(HomeBannerFuncEntity.TelephoneAd ad) {
                super.onSuccess(ad);
                // A null result also passes through updateOnlineButton and hides the row. On
                // failure this method is not called, so the row keeps its layout state, and
                // showErrorTip suppresses the default tip.
                telephoneAd = ad;
                updateOnlineButton();
            }

            @Override
            public boolean showErrorTip() {
                return false;
            }
        });
    }


    private void updateOnlineButton() {
        // Only isOpen equal to 1 shows the row; any other value or a missing record sets it to
        // GONE.
        if (telephoneAd != null && telephoneAd.isOpen == 1) {
            onlineLayout.setVisibility(View.VISIBLE);
            onlineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an empty hoplink, the tap does nothing.
                    if (!TextUtils.isEmpty(telephoneAd.hoplink)) {
                        UiUtils.showConfirmDialogWithCancel(CustomerServiceActivity.this, "400客服线路繁忙", "客服电话正忙，要不先跟健康云在线客服聊几句？", "走你", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StatService.trackCustomKVEvent(CustomerServiceActivity.this, "JkyMyOnlineService", null);
                                if (UserManager.getInstance().isLoggedIn()) {
                                    CookieSyncManager.createInstance(CustomerServiceActivity.this);
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    cookieManager.setAcceptCookie(true);
                                    // A cookie for that host is set to "1" only if none exists,
                                    // and startSync then asks CookieSyncManager to sync cookies
                                    // before the page opens.
                                    if (TextUtils.isEmpty(cookieManager.getCookie("p.qiao.baidu.com"))) {
                                        cookieManager.setCookie("p.qiao.baidu.com", "1");
                                    }
                                    CookieSyncManager.getInstance().startSync();
                                    // The uid is appended to hoplink unchanged, e.g. hoplink "X"
                                    // and uid "42" give "X42".
                                    new WebViewActivity.IntentBuilder(CustomerServiceActivity.this)
                                            .url(telephoneAd.hoplink + UserManager.getInstance().getCurrentUser().uid).start();
                                } else {
                                    UiUtils.showConfirmDialog(CustomerServiceActivity.this, "您还未登录，登录后，方可发起客服聊天。", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            goToLogin();
                                        }
                                    });
                                }
                            }
                        }, "先等等", null);
                    }

                }
            });
        } else {
            onlineLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // phoneText and hotlineLayout are used here, so initViews must assign them first. With an
        // empty hotline, the row gets no click listener and the text keeps its layout value.
        titleBar.setTitle("联系客服");
        bannerService = new TelephoneAdApi();
        telephoneAd = new HomeBannerFuncEntity.TelephoneAd();
        final String hotline = AppConfigManager.getInstance().getCommon().consumerHotline;
        if (!TextUtils.isEmpty(hotline)) {
            phoneText.setText(hotline);
            hotlineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatService.trackCustomKVEvent(CustomerServiceActivity.this, "JkyMyConsumerHotline", null);
                    UiUtils.showConfirmDialog(CustomerServiceActivity.this, "", hotline, "拨打", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtils.callPhone(CustomerServiceActivity.this, hotline);
                        }
                    });
                }
            });
        }
        loadTelephoneAd();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_customer_service);
        hotlineLayout = findViewById(R.id.rl_hotline);
        onlineLayout = findViewById(R.id.rl_online);
        phoneText = (TextView) findViewById(R.id.tv_phone);
    }
}
