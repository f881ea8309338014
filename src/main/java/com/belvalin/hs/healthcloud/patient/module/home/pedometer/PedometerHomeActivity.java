/*
 * Runs the step-counting home screen, which shows today's step card, the user's coin balance and
 * the daily coin award, and offers sharing and invitation. initData fetches the card date and the
 * StepInfo; each StepInfo result is stored in the stepInfo field and drawn by refreshStepViews,
 * and later clicks and dialogs read that same field. Live step counts arrive through onStepChanged
 * only while the activity is registered with cookieManager, between onResume and onPause. Claiming
 * the award or finishing a share changes stepInfo.restGold locally after the server call succeeds,
 * so the balance updates without a reload.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.ActionCallback;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.entity.Share;
import com.belvalin.hs.healthcloud.common.util.BitmapUtils;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.ShareUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.CookieManager2;
import com.belvalin.hs.healthcloud.patient.storage.PedometerStore;
import com.belvalin.hs.healthcloud.patient.entity.StepInfo;
import com.belvalin.hs.healthcloud.patient.entity.StepServerData;
import com.belvalin.hs.healthcloud.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.stat.AppPaths;

import java.util.HashMap;
import java.util.Map;

public class PedometerHomeActivity extends BaseActivity implements View.OnClickListener, StepListener {

    /**
     * Binds the step card inside the activity's root view; the share dialog builds a second holder
     * and copies this one's date and step count into it.
     */
    private PedometerCardHolder cardHolder;
    private CookieManager2 cookieManager;
    private LinearLayout stepInfoLayout;
    private TextView ruleView;
    private TextView getCoinButton;
    private TextView coinDescView;
    private TextView inviteButton;
    private TextView inviteDescView;
    private ImageView helpImage;

    /**
     * Set by the share click just before the share call starts, then read by awardShareCoins when
     * that share succeeds.
     */
    private int shareType;

    private TextView coinCountView;
    private LinearLayout coinLayout;
    private StepInfo stepInfo;

    /**
     * Captures the view through its drawing cache and writes it as a JPEG under AppPaths.imageDir.
     * The file name comes from the view's hashCode, so later saves of the same view overwrite one
     * file. The cache is turned off again after saving.
     */
    private String saveViewAsImage(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap bmp = v.getDrawingCache(true);
        String targetPath = AppPaths.imageDir + "/" + v.hashCode() + ".jpg";
        BitmapUtils.saveBitmap(bmp, targetPath);
        v.setDrawingCacheEnabled(false);
        return targetPath;
    }

    /**
     * pullToRefresh is passed to ResponseCallback with stepInfoLayout: initData uses 0 and
     * onRestart uses 1.
     */
    private void loadStepInfo(int pullToRefresh) {
        cookieManager.fetchStepInfo(new ResponseCallback<StepInfo>(stepInfoLayout, pullToRefresh) {
            @Override
            public void onSuccess(StepInfo data) {
                super.onSuccess(data);
                // Replaces the whole cached StepInfo, so changes made locally by claims or share
                // awards are overwritten by the server's values.
                stepInfo = data;
                refreshStepViews();
            }

            @Override
            public void onError() {
                super.onError();
                // On failure the request is sent again with pullToRefresh 0, whatever value the
                // first call used.
                loadStepInfo(0);
            }
        });
    }

    private void loadStepServerData() {
        cookieManager.fetchServerData(new RequestCallback<StepServerData>() {
            @Override
            public void onSuccess(StepServerData data) {
                super.onSuccess(data);
                // Joins the test date and the weekday label into one string and changes the
                // label's short form to the long form, so 周三 becomes 星期三.
                String date = data.testTime + " " + data.week.replace("周", "星期");
                cardHolder.setDate(date);
            }

            @Override
            public boolean shouldShowLoading() {
                return false;
            }
        });
    }

    /**
     * Does nothing until stepInfo has loaded. The claim button is decided in two steps: access
     * sets enabled or disabled, then awardGold == 0 forces it off. For example, activityTime true,
     * access true and awardGold 0 gives a disabled button labelled 立即领取 with the no-coins text.
     * When activityTime is false, the button is disabled and its label is left as it was.
     */
    private void refreshStepViews() {
        if (stepInfo != null) {
            coinCountView.setText("" + stepInfo.restGold);
            int coinColor = getResources().getColor(R.color.stc1);
            ForegroundColorSpan coinColorSpan = new ForegroundColorSpan(coinColor);
            if (stepInfo.activityTime) {
                if (stepInfo.access) {
                    getCoinButton.setEnabled(true);
                    getCoinButton.setText("立即领取");
                } else {
                    getCoinButton.setEnabled(false);
                    getCoinButton.setText("  已领取  ");
                }
                if (stepInfo.awardGold == 0) {
                    getCoinButton.setEnabled(false);
                    coinDescView.setText("昨天偷懒没有金币哦");
                } else if (stepInfo.access) {
                    getCoinButton.setEnabled(getCoinButton.isEnabled() & true);
                    String text = "你昨天有" + stepInfo.awardGold + "金币未领取";
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    // The span starts at index 4, just after the four-character prefix, and covers
                    // the award's digits: with awardGold 25 it colours "25" at indices 4 to 6.
                    ssb.setSpan(coinColorSpan, 4, 4 + ("" + stepInfo.awardGold).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    coinDescView.setText(ssb);
                } else {
                    coinDescView.setText("金币已领取");
                }
            } else {
                getCoinButton.setEnabled(false);
                coinDescView.setText("活动已结束");
            }
            String inviteText = "邀请好友+100金币";
            SpannableStringBuilder ssb = new SpannableStringBuilder(inviteText);
            // Indices 4 to 8 cover "+100" in the fixed invite text.
            ssb.setSpan(coinColorSpan, 4, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            inviteDescView.setText(ssb);

            // The help icon shows only when the server sends a non-empty helpUrl.
            helpImage.setVisibility(TextUtils.isEmpty(stepInfo.helpUrl) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The impression is logged before the null check, so it is recorded even when no dialog
     * appears.
     */
    private void showAwardDialog() {
        ActionTracker.logImpression("popup_lqjf");

        if (stepInfo != null) {
            View awardDialog = LayoutInflater.from(this).inflate(R.layout.dialog_step_coin, null);
            final ImageView cancel = (ImageView) awardDialog.findViewById(R.id.iv_dialog_cancel);
            final TextView coinMsg = (TextView) awardDialog.findViewById(R.id.tv_dialog_coin_msg);
            final TextView buy = (TextView) awardDialog.findViewById(R.id.tv_dialog_buy);
            final TextView invite = (TextView) awardDialog.findViewById(R.id.tv_dialog_invite);

            final Dialog dialog = UiUtils.showFullWidthDialog(this, awardDialog);
            // One listener serves all three dialog views. It logs which one was tapped, runs the
            // buy or invite action, and always dismisses the dialog, so the cancel icon only logs
            // and closes it.
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == buy) {
                        ActionTracker.logClick("popup_lqjf", "button_xzqdh");
                        IntentUtils.openUrl(PedometerHomeActivity.this, stepInfo.mallUrl);
                    } else if (v == invite) {
                        ActionTracker.logClick("popup_lqjf", "button_yqhy");
                        openInvitation();
                    } else {
                        ActionTracker.logClick("popup_lqjf", "button_gb");
                    }
                    dialog.dismiss();
                }
            };
            cancel.setOnClickListener(onClick);
            buy.setOnClickListener(onClick);
            invite.setOnClickListener(onClick);

            int coinColor = getResources().getColor(R.color.stc1);
            ForegroundColorSpan coinColorSpan = new ForegroundColorSpan(coinColor);
            String text = "你领取了" + stepInfo.awardGold + "金币";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // Same span arithmetic as in refreshStepViews: the digits of awardGold start right
            // after the four-character prefix.
            ssb.setSpan(coinColorSpan, 4, 4 + ("" + stepInfo.awardGold).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            coinMsg.setText(ssb);
        }
    }

    /**
     * Builds a share preview from the home card's current date and step count. steps is captured
     * once here, so the Weibo text uses the count shown when the dialog opened.
     */
    private void showShareDialog() {
        View shareDialog = LayoutInflater.from(this).inflate(R.layout.dialog_step_share, null);
        final ImageView cancel = (ImageView) shareDialog.findViewById(R.id.iv_dialog_cancel);
        ImageView stepShareWeixin = (ImageView) shareDialog.findViewById(R.id.iv_dialog_weixin);
        ImageView stepShareCircle = (ImageView) shareDialog.findViewById(R.id.iv_dialog_weixin_circle);
        ImageView stepShareWeibo = (ImageView) shareDialog.findViewById(R.id.iv_dialog_weibo);
        ImageView stepShareQQ = (ImageView) shareDialog.findViewById(R.id.iv_dialog_qq);
        final View border = shareDialog.findViewById(R.id.layout_step_share_border);

        final Dialog dialog = UiUtils.showFullWidthDialog(this, shareDialog);
        PedometerCardHolder shareCard = new PedometerCardHolder(shareDialog);
        shareCard.setDate(cardHolder.getDate());
        final int steps = cardHolder.getStep();
        shareCard.setStep(steps);
        // Hides the set-info prompt on the copied card, so that prompt is left out of the shared
        // image.
        shareCard.hideSetInfo();

        final Share share = new Share();

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button except cancel first saves the bordered card as an image and uses it
                // as the share thumbnail. Each one then records its own shareType before starting
                // the share.
                if (v != cancel) {
                    share.thumb_local_path = saveViewAsImage(border);
                    RequestCallback<String> callback = new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            super.onSuccess(data);
                            // Coins are awarded only after the share reports success, and they use
                            // whichever shareType was set last.
                            awardShareCoins();
                        }

                        @Override
                        public boolean shouldShowLoading() {
                            return false;
                        }
                    };
                    if (v == stepShareWeixin) {// 微信
                        StatService.trackCustomKVEvent(PedometerHomeActivity.this, "JkyPedometerShareWx", null);

                        shareType = 6;
                        ShareUtils.shareToWechat(share, callback);
                    } else if (v == stepShareCircle) {// 朋友圈
                        StatService.trackCustomKVEvent(PedometerHomeActivity.this, "JkyPedometerShareMoments", null);

                        shareType = 7;
                        ShareUtils.shareToMoments(share, callback);
                    } else if (v == stepShareQQ) {// QQ
                        StatService.trackCustomKVEvent(PedometerHomeActivity.this, "JkyPedometerQQ", null);

                        shareType = 4;
                        ShareUtils.shareToQQ(share, callback);
                    } else {
                        StatService.trackCustomKVEvent(PedometerHomeActivity.this, "JkyPedometerWeibo", null);

                        shareType = 5;
                        share.brief = "这一天走了" + steps + "步，消耗了" + cookieManager.getCalorie(steps) + "卡热量";
                        ShareUtils.shareToSinaWeibo(share, callback);
                    }
                }
                dialog.dismiss();
            }
        };
        cancel.setOnClickListener(onClick);
        stepShareWeixin.setOnClickListener(onClick);
        stepShareCircle.setOnClickListener(onClick);
        stepShareQQ.setOnClickListener(onClick);
        stepShareWeibo.setOnClickListener(onClick);
    }

    /**
     * Sends the last shareType to the server and adds the coins it returns to the local balance. A
     * null reply or unloaded stepInfo leaves the balance as it is.
     */
    private void awardShareCoins() {
        cookieManager.awardCoins(shareType, new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                super.onSuccess(data);
                if (data != null && stepInfo != null) {
                    stepInfo.restGold += data;
                    coinCountView.setText("" + stepInfo.restGold);
                }
            }
        });
    }

    /**
     * Opens the invitation screen with the logo and invite URL from stepInfo; does nothing before
     * stepInfo has loaded.
     */
    private void openInvitation() {
        if (stepInfo != null) {
            startActivity(new Intent(PedometerHomeActivity.this, InvitationInPedometerActivity.class)
                    .putExtra("invite_logo", stepInfo.logoUrl)
                    .putExtra("invite_url", stepInfo.inviteUrl));
        }
    }

    @Override
    protected void initData(Bundle savedInstanceData) {
        cookieManager = CookieManager2.getInstance();
        // Both loads below use cookieManager, so it has to be set up and initialised first.
        cookieManager.init(this);

        loadStepServerData();
        loadStepInfo(0);
    }

    @Override
    public void onStepChanged(int stepCount) {
        cardHolder.setStep(stepCount);
    }

    @Override
    protected void initViews() {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("state", "1");
        ActionTracker.logPage("page_jyjl_bbwy", attrs);

        setContentView(R.layout.activity_pedometer_home);

        stepInfoLayout = (LinearLayout) findViewById(R.id.layout_step_info);
        ruleView = (TextView) findViewById(R.id.tv_step_rule);
        coinDescView = (TextView) findViewById(R.id.tv_get_coin_desc);
        getCoinButton = (TextView) findViewById(R.id.btn_get_coin);
        inviteDescView = (TextView) findViewById(R.id.tv_invite_desc);
        inviteButton = (TextView) findViewById(R.id.btn_invite);
        coinCountView = (TextView) findViewById(R.id.tv_coin_count);
        helpImage = (ImageView) findViewById(R.id.iv_step_help);
        coinLayout = (LinearLayout) findViewById(R.id.layout_coin);

        inviteButton.setOnClickListener(this);
        helpImage.setOnClickListener(this);
        getCoinButton.setOnClickListener(this);
        ruleView.setOnClickListener(this);
        coinLayout.setOnClickListener(this);

        // Adds two title actions, step history and share. Share opens the dialog built from
        // cardHolder, which is created at the end of this method.
        titleBar.setTitle("步步为赢");
        titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.ic_step_history) {
            @Override
            public void onClick(View view) {
                Map<String, String> attrs = new HashMap<>();
                attrs.put("state", "1");
                ActionTracker.logClick("page_jyjl_bbwy", "button_ls", attrs);

                StatService.trackCustomKVEvent(PedometerHomeActivity.this, "JkyPedometerHistory", null);

                startActivity(new Intent(PedometerHomeActivity.this, PedometerHistoryActivity.class));
            }
        });
        titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.share) {
            @Override
            public void onClick(View view) {
                Map<String, String> attrs = new HashMap<>();
                attrs.put("state", "1");
                ActionTracker.logClick("page_jyjl_bbwy", "button_zf", attrs);

                showShareDialog();
            }
        });
        cardHolder = new PedometerCardHolder(getRootView());

        // When PedometerStore reports a first launch, the profile setup screen opens on top of
        // this one.
        if (new PedometerStore().isFirstStepLaunch()) {
            startActivity(new Intent(PedometerHomeActivity.this, SetUserInfoActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == getCoinButton) {
            Map<String, String> attrs = new HashMap<>();
            attrs.put("state", "1");
            ActionTracker.logClick("page_jyjl_bbwy", "button_ljlqjb", attrs);

            StatService.trackCustomKVEvent(this, "JkyPedometerAward", null);

            // On a successful claim, the coins are added locally and access is cleared.
            // refreshStepViews then disables the button, and the award dialog shows the claimed
            // amount.
            cookieManager.claimAward(new ActionCallback(this) {
                @Override
                public void onComplete() {
                    super.onComplete();
                    if (success) {
                        stepInfo.access = false;
                        // With restGold 100 and awardGold 30, the balance shows 130 before any
                        // reload.
                        stepInfo.restGold += stepInfo.awardGold;
                        refreshStepViews();

                        showAwardDialog();
                    }
                }
            });
        } else if (v == inviteButton) {
            Map<String, String> attrs = new HashMap<>();
            attrs.put("state", "1");
            ActionTracker.logClick("page_jyjl_bbwy", "button_msyqhy", attrs);

            openInvitation();
        } else if (v == ruleView) {
            Map<String, String> attrs = new HashMap<>();
            attrs.put("state", "1");
            ActionTracker.logClick("page_jyjl_bbwy", "button_hdgz", attrs);

            if (stepInfo != null) {
                IntentUtils.openUrl(this, stepInfo.ruleUrl);
            }
        } else if (v == helpImage) {
            if (stepInfo != null) {
                IntentUtils.openUrl(this, stepInfo.helpUrl);
            }
        } else if (v == coinLayout) {
            Map<String, String> attrs = new HashMap<>();
            attrs.put("state", "1");
            ActionTracker.logClick("page_jyjl_bbwy", "button_dhlp", attrs);

            StatService.trackCustomKVEvent(this, "JkyPedometerMall", null);

            if (stepInfo != null) {
                IntentUtils.openUrl(this, stepInfo.mallUrl);
            }
        } else {
            cardHolder.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("state", "1");
        ActionTracker.logClick("page_jyjl_bbwy", "button_fh", attrs);

        super.onDestroy();
    }

    /**
     * Hides the card's set-info prompt once a user update arrives, for example after the setup
     * screen saves the profile.
     */
    public void onEvent(UserUpdateEvent e) {
        cardHolder.hideSetInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cookieManager.unregister(this, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen reloads StepInfo with pullToRefresh 1; a first creation goes
        // through initData instead.
        loadStepInfo(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cookieManager.register(this, this);
    }

}
