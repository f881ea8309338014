/*
 * Shows one health activity's details and lets the user sign up for it, cancel the sign-up, or
 * open its offline check-in page. initTitleBar sets the layout, finds the views and adds a share
 * action. initData then binds any activity passed in the intent extras for an immediate display,
 * and always requests fresh details from ActivityApi; a successful response rebinds the views and
 * fills the shared Share object. actionInfo is the single mutable record that binding, the click
 * handlers and onDestroy all read, and the join and cancel callbacks update it in place. Page
 * views, button clicks and leaving the page are each reported to ActionTracker under one page key,
 * with a state code computed from the activity's flags.
 */
package com.belvalin.hs.healthcloud.patient.module.service.healthaction;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.share.ShareHelper;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.entity.Share;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ActivityApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.entity.HealthActionData.HealthActionInfo;
import com.belvalin.hs.healthcloud.patient.entity.event.JoinUpdateEvent;

import java.util.HashMap;

/**
 * 活动详情页面
 */
public class HealthActionDetailActivity extends BaseActivity {

    /**
     * Intent extra keys: EXTRA_ID carries the activity id as a string and EXTRA_ACTIVITY_DETAIL a
     * serialized HealthActionInfo. When both are present, the id inside the serialized object
     * replaces the one from EXTRA_ID.
     */
    public static String EXTRA_ID = "id";
    public static String EXTRA_ACTIVITY_DETAIL = "activity_detail";

    /**
     * Id passed to loadActivityDetail; it is set in initData and reused by every retry.
     */
    private String activityId;

    private ImageLoader imageLoader;  // 图片加载
    private ImageView pictureView;  // 图片
    private TextView titleView; // 标题
    private TextView contentView; // 描述
    private TextView joinNumView;    // 已有几人参与
    private TextView joinCountView;  // 参与人数
    private TextView dateView;       // 日期
    private TextView timeView;       // 时间
    private TextView addressView;    // 地址
    private TextView speakerView;    // 演讲者
    private TextView actionButton;   // 参与按钮
    private LinearLayout actionLayout;
    private ImageView iconView;

    /**
     * Null until the extras or the network supply it. The click handlers and onDestroy read this
     * field at run time, so they see the join and cancel updates made on this page.
     */
    private HealthActionInfo actionInfo;   // 活动详情的数据对象

    private boolean loaded = false;

    private Button offlineSignButton;

    /**
     * Looks up every view field; it must run before bindActionInfo, which writes to these views
     * without null checks.
     */
    protected void initViews() {
        pictureView = (ImageView) findViewById(R.id.iv_pic);
        titleView = (TextView) findViewById(R.id.tv_actionTitle);
        contentView = (TextView) findViewById(R.id.tv_actionContent);
        joinNumView = (TextView) findViewById(R.id.tv_actionJoinNum);
        joinCountView = (TextView) findViewById(R.id.tv_actionJoin);
        dateView = (TextView) findViewById(R.id.tv_actionDate);
        timeView = (TextView) findViewById(R.id.tv_actionTime);
        addressView = (TextView) findViewById(R.id.tv_actionAdd);
        speakerView = (TextView) findViewById(R.id.tv_actionSpeaker);
        actionButton = (TextView) findViewById(R.id.btn_action);
        actionLayout = (LinearLayout) findViewById(R.id.ll_action);
        iconView = (ImageView) findViewById(R.id.icon);
        offlineSignButton = (Button) findViewById(R.id.btn_offlinesign);
    }

    /**
     * Fills the views from info, sets the sign-up button's text and enabled state from string
     * flags, logs a page view, and installs both click listeners. It can run twice, once from the
     * extras and once from the network, and each run replaces the listeners. Flags are compared
     * only to "1" and "0", so any other value, null included, leaves the button as the layout or
     * the previous bind left it.
     */
    private void bindActionInfo(HealthActionInfo info) {
        imageLoader.load(pictureView, info.picture);
        titleView.setText(info.name);
        contentView.setText(info.description);
        joinNumView.setText("已有" + info.totalApplied + "人报名");
        joinCountView.setText(info.totalAvailable + "人");
        addressView.setText(info.location);
        speakerView.setText(info.speechMaker);
        dateView.setText(info.time + "");
        // Button state: overdue "1" ends the activity outright. Otherwise a user who has already
        // signed up sees the signed-up label and a tap cancels; a user who has not signed up sees
        // enrollment closed or open, depending on enrollOverdue.
        if ("1".equals(info.overdue)) {
            actionLayout.setEnabled(false);
            actionButton.setText("活动已结束");
            iconView.setVisibility(View.GONE);
        } else if ("0".equals(info.overdue)) {
            if ("1".equals(info.isApplied)) {
                actionLayout.setEnabled(true);
                actionButton.setText("已报名");
            } else if ("0".equals(info.isApplied)) {
                if ("1".equals(info.enrollOverdue)) {
                    actionLayout.setEnabled(false);
                    actionButton.setText("报名已结束");
                    iconView.setVisibility(View.GONE);
                } else if ("0".equals(info.enrollOverdue)) {
                    actionLayout.setEnabled(true);
                    actionButton.setText("报名");
                }
            }
        }

        // Tracking state code: 4 for ended, 3 for signed up, 2 for not signed up, and 1 overrides
        // all of these when the quota is full. Example: overdue "0", isApplied "0", totalApplied
        // "20" and totalAvailable "20" first give "2", then "1". If overdue is neither "0" nor
        // "1", no state is put unless the quota is full.
        HashMap<String, String> map = new HashMap<>();
        if ("1".equals(info.overdue)) {
            //活动结束
            map.put("state", "4");
        } else if ("0".equals(info.overdue)) {
            //活动未结束
            if ("1".equals(info.isApplied)) {
                //已报名
                map.put("state", "3");
            } else if ("0".equals(info.isApplied)) {
                //未报名
                map.put("state", "2");
                // Neither enrollOverdue branch puts anything, so closed and open enrollment both
                // report state "2".
                if ("1".equals(info.enrollOverdue)) {
                    //报名结束
                } else if ("0".equals(info.enrollOverdue)) {
                    //报名未结束
                }
            }
        }

        // The quota counts as full only when the two counts are equal as strings, so "20" and
        // "020" do not match.
        if (!TextUtils.isEmpty(info.totalApplied) && info.totalApplied.equals(info.totalAvailable)) {
            //名额已满
            map.put("state", "1");
        }
        ActionTracker.logPage("page_jkhd_hdxq", map);


        // One listener handles both signing up and cancelling, choosing between them by the
        // isApplied flag at tap time.
        actionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Recomputes the state code at tap time from actionInfo, so it reflects joins or
                // cancels made earlier on this page.
                HashMap<String, String> map = new HashMap<>();
                if (actionInfo != null) {
                    if ("1".equals(actionInfo.overdue)) {
                        //活动结束
                        map.put("state", "4");
                    } else if ("0".equals(actionInfo.overdue)) {
                        //活动未结束
                        if ("1".equals(actionInfo.isApplied)) {
                            //已报名
                            map.put("state", "3");
                        } else if ("0".equals(actionInfo.isApplied)) {
                            //未报名
                            map.put("state", "2");
                            if ("1".equals(actionInfo.enrollOverdue)) {
                                //报名结束
                            } else if ("0".equals(actionInfo.enrollOverdue)) {
                                //报名未结束
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(info.totalApplied) && info.totalApplied.equals(info.totalAvailable)) {
                    //名额已满
                    map.put("state", "1");
                }

                // The module value tells this sign-up click apart from the check-in and back
                // events, which are logged under the same page key.
                map.put("module", "button_bm");
                ActionTracker.logClick("page_jkhd_hdxq", map);

                // The click is logged before the login check, so taps by logged-out users are
                // still counted. Those users are sent to login and no request is made.
                if (!UserManager.getInstance().isLoggedIn()) {
                    goToLogin();
                    return;
                }
                // An isApplied value other than "0" or "1" makes the tap do nothing beyond
                // logging.
                if ("0".equals(actionInfo.isApplied)) {
                    ActivityApi.getInstance().joinActivity(actionInfo.id
                            , new RequestCallback<String>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    // The loading dialog shown here is dismissed in both onError
                                    // and onSuccess.
                                    UiUtils.showLoadingDialog(HealthActionDetailActivity.this);
                                }

                                @Override
                                public void onError(Exception error) {
                                    super.onError(error);
                                    UiUtils.dismissLoadingDialog(HealthActionDetailActivity.this);
                                    // Only ApiException messages are shown to the user; any other
                                    // error just closes the dialog.
                                    if (error instanceof ApiException) {
                                        UiUtils.showToast(HealthActionDetailActivity.this, "" + error.getMessage());
                                    }
                                }

                                @Override
                                public void onSuccess(String str) {
                                    super.onSuccess(str);
                                    // Updates the screen and actionInfo locally instead of
                                    // reloading the details. Example: totalApplied "12" becomes
                                    // "13" and the label reads 已有13人报名. Integer.parseInt throws
                                    // NumberFormatException if totalApplied is not a decimal
                                    // integer string.
                                    actionLayout.setEnabled(true);
                                    actionButton.setText("已报名");
                                    actionInfo.isApplied = "1";
                                    int joinNum = Integer.parseInt(actionInfo.totalApplied);
                                    joinNum += 1;
                                    actionInfo.totalApplied = "" + joinNum;
                                    joinNumView.setText("已有" + actionInfo.totalApplied + "人报名");
                                    // Posts a JoinUpdateEvent carrying true and the activity id on
                                    // the default EventBus, so subscribers elsewhere can update
                                    // their own copies.
                                    de.greenrobot.event.EventBus.getDefault().post(new JoinUpdateEvent(true, actionInfo.id));
                                    UiUtils.showToast(HealthActionDetailActivity.this, "报名成功");
                                    UiUtils.dismissLoadingDialog(HealthActionDetailActivity.this);
                                }
                            });
                } else if ("1".equals(actionInfo.isApplied)) {
                    ActivityApi.getInstance().cancelActivityParticipation(actionInfo.id
                            , new RequestCallback<String>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    UiUtils.showLoadingDialog(HealthActionDetailActivity.this);
                                }

                                @Override
                                public void onError(Exception error) {
                                    super.onError(error);
                                    UiUtils.dismissLoadingDialog(HealthActionDetailActivity.this);
                                    if (error instanceof ApiException) {
                                        UiUtils.showToast(HealthActionDetailActivity.this, "" + error.getMessage());
                                        // With error code 1617 the button is disabled and shows
                                        // the enrollment-closed look, the same display
                                        // bindActionInfo uses when enrollOverdue is "1".
                                        if (((ApiException) error).getCode() == 1617) {
                                            actionLayout.setEnabled(false);
                                            actionButton.setText("报名已结束");
                                            iconView.setVisibility(View.GONE);
                                        }
                                    }
                                }

                                @Override
                                public void onSuccess(String str) {
                                    super.onSuccess(str);
                                    // Mirror of the join success path: the count drops by one, for
                                    // example from "13" to "12", and a JoinUpdateEvent carrying
                                    // false is posted.
                                    actionLayout.setEnabled(true);
                                    actionButton.setText("报名");
                                    actionInfo.isApplied = "0";
                                    int joinNum = Integer.parseInt(actionInfo.totalApplied);
                                    joinNum -= 1;
                                    actionInfo.totalApplied = "" + joinNum;
                                    joinNumView.setText("已有" + actionInfo.totalApplied + "人报名");
                                    de.greenrobot.event.EventBus.getDefault().post(new JoinUpdateEvent(false, actionInfo.id));
                                    UiUtils.showToast(HealthActionDetailActivity.this, "取消报名");
                                    UiUtils.dismissLoadingDialog(HealthActionDetailActivity.this);
                                }
                            });
                }
            }
        });

        // Reads the field rather than the parameter; on both shown calls to bindActionInfo they
        // refer to the same object. The check-in button is enabled only when offlineOverdue is
        // true.
        if (actionInfo.offlineOverdue) {
            offlineSignButton.setEnabled(true);
        } else {
            offlineSignButton.setEnabled(false);
        }

        offlineSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same state calculation as the sign-up button, but logged with module
                // button_xxqd.
                HashMap<String, String> map = new HashMap<>();
                if (actionInfo != null) {
                    if ("1".equals(actionInfo.overdue)) {
                        //活动结束
                        map.put("state", "4");
                    } else if ("0".equals(actionInfo.overdue)) {
                        //活动未结束
                        if ("1".equals(actionInfo.isApplied)) {
                            //已报名
                            map.put("state", "3");
                        } else if ("0".equals(actionInfo.isApplied)) {
                            //未报名
                            map.put("state", "2");
                            if ("1".equals(actionInfo.enrollOverdue)) {
                                //报名结束
                            } else if ("0".equals(actionInfo.enrollOverdue)) {
                                //报名未结束
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(info.totalApplied) && info.totalApplied.equals(info.totalAvailable)) {
                    //名额已满
                    map.put("state", "1");
                }
                map.put("module", "button_xxqd");
                ActionTracker.logClick("page_jkhd_hdxq", map);

                // A logged-out user gets a confirm dialog whose confirm button goes to login and
                // whose cancel button has no listener. A logged-in user opens actionInfo.url; the
                // "" prefix turns a null url into the string "null".
                if (!UserManager.getInstance().isLoggedIn()) {
                    UiUtils.showConfirmDialogWithCancel(HealthActionDetailActivity.this, "温馨提示", "您还未登录，无法参加" + actionInfo.name + "的线下活动", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToLogin();
                        }
                    }, "再看看", null);
                } else {
                    IntentUtils.openUrl(HealthActionDetailActivity.this, "" + actionInfo.url);
                }
            }
        });
    }

    /**
     * Requests details for activityId. On success with non-null data, it stores the data, copies
     * the share fields when activityShare exists, then rebinds. On error it logs a page view with
     * state "99". onRetry calls this method again, so each retry sends a new request with the
     * current activityId.
     */
    private void loadActionDetail() {
        ActivityApi.getInstance().loadActivityDetail(activityId, new ResponseCallback<HealthActionInfo>(HealthActionDetailActivity.this) {
            @Override
            public void onSuccess(HealthActionInfo data) {
                super.onSuccess(data);
                if (data != null) {
                    actionInfo = data;
                    if (actionInfo.activityShare != null) {
                        share.title = actionInfo.activityShare.title;
                        share.brief = actionInfo.activityShare.desc;
                        // The share thumbnail is a fixed image and is not taken from the activity.
                        share.thumb = "http://images.example/share-logo.png";
                        share.shareUrl = actionInfo.activityShare.url;
                    }
                    bindActionInfo(data);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);

                HashMap<String, String> map = new HashMap();
                map.put("state", "99");
                ActionTracker.logPage("page_jkhd_hdxq", map);
            }

            @Override
            public void onRetry() {
                loadActionDetail();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created before any binding because bindActionInfo loads the picture through it.
        imageLoader = new ImageLoader(HealthActionDetailActivity.this);
        Bundle bundle = getIntent().getExtras();
        // Binding from the extras gives an immediate display. loadActionDetail still runs
        // afterwards, even with no extras, in which case activityId stays null.
        if (bundle != null) {
            activityId = bundle.getString(EXTRA_ID);
            actionInfo = (HealthActionInfo) bundle.getSerializable(EXTRA_ACTIVITY_DETAIL);
            if (actionInfo != null) {
                bindActionInfo(actionInfo);
                activityId = actionInfo.id;
            }
        }
        loadActionDetail();
    }

    @Override
    protected void initTitleBar() {
        // The layout must be set before initViews runs, or its findViewById lookups find nothing.
        // The titleBar field comes from BaseActivity.
        setContentView(R.layout.activity_healthaction_detail);
        titleBar.setTitle("活动详情");
        titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.share) {
            @Override
            public void onClick(View view) {
                // Shares whatever the share fields hold at tap time. Before loading succeeds, or
                // when activityShare is null, they are as the Share constructor left them.
                new ShareHelper().share(HealthActionDetailActivity.this, share, null);
            }
        });
        initViews();
    }

    /**
     * Share content filled by loadActionDetail and read by the title bar's share action.
     */
    public Share share = new Share();

    @Override
    protected void onDestroy() {

        // Logs leaving the page as a click with module button_fh, using the same state calculation
        // guarded against a null actionInfo. If no activity was ever loaded, the map holds only
        // the module.
        HashMap<String, String> map = new HashMap<>();
        if (actionInfo != null) {
            if ("1".equals(actionInfo.overdue)) {
                //活动结束
                map.put("state", "4");
            } else if ("0".equals(actionInfo.overdue)) {
                //活动未结束
                if ("1".equals(actionInfo.isApplied)) {
                    //已报名
                    map.put("state", "3");
                } else if ("0".equals(actionInfo.isApplied)) {
                    //未报名
                    map.put("state", "2");
                    if ("1".equals(actionInfo.enrollOverdue)) {
                        //报名结束
                    } else if ("0".equals(actionInfo.enrollOverdue)) {
                        //报名未结束
                    }
                }
            }

        }

        if (actionInfo != null && !TextUtils.isEmpty(actionInfo.totalApplied) && actionInfo.totalApplied.equals(actionInfo.totalAvailable)) {
            //名额已满
            map.put("state", "1");
        }

        map.put("module", "button_fh");
        ActionTracker.logClick("page_jkhd_hdxq", map);

        // Logging happens first so it runs before the base class tears the activity down.
        super.onDestroy();
}
}
