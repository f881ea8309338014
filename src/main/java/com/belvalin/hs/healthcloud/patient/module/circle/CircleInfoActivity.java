/*
 * Shows one forum circle's profile, picked by the "circle_id" intent extra, and lets the user join
 * or leave it. initViews binds the views, then initData wires the click handlers and calls
 * loadCircleInfo. On success that request stores circleInfo and fills the screen through
 * showCircleInfo. The fields joined and circleManCount carry membership and member count between
 * the loaded data, the join and quit requests, and onEvent, which syncs membership from
 * MyCircleChangeEvent posts. Join and quit post that event themselves after a successful request.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.CircleInfo;
import com.belvalin.hs.healthcloud.patient.entity.event.MyCircleChangeEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 圈子资料
 */
public class CircleInfoActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView avatarView;
    private ImageLoader imageLoader;
    private TextView titleView;
    private TextView descView;
    private ImageView joinButton;
    private TextView typeView;
    private TextView topicCountView;
    private TextView circleManCountView;
    private HorizontalScrollView manageScrollView;
    private LinearLayout lookRuleLayout;

    /**
     * Null until the circle info request succeeds. onClick ignores join taps while it is null, so
     * quitCircle and joinCircle can read circleInfo.id.
     */
    private CircleInfo circleInfo;
    private LinearLayout managerLayout;
    private String circleId;
    /**
     * Member count parsed from the server string, or -1 when parsing failed. The -1 value stops
     * join and quit from rewriting the count text.
     */
    private int circleManCount;
    /**
     * Mirrors the join button icon: true shows ic_circle_added and makes the next tap leave, false
     * does the reverse.
     */
    private boolean joined;

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(this);
        circleId = getIntent().getStringExtra("circle_id");

        // Needs initViews to have run first, because before that joinButton and lookRuleLayout are
        // null.
        joinButton.setOnClickListener(this);
        lookRuleLayout.setOnClickListener(this);

        loadCircleInfo();
    }

    public void showCircleInfo(final CircleInfo entity) {
        imageLoader.load(avatarView, entity.icon, R.mipmap.ic_user_default);
        titleView.setText(entity.name);
        descView.setText(entity.description);
        typeView.setText(entity.categoryName);
        topicCountView.setText(entity.topicCount);
        circleManCountView.setText(entity.circleManCount);
        try {
            // For example "12" gives 12. A null or non-numeric string throws NumberFormatException
            // and lands in the catch.
            circleManCount = Integer.valueOf(entity.circleManCount);
        } catch (Exception e) {
            circleManCount = -1;
        }
        // Only ifAttent == 1 counts as joined; any other value shows the add icon.
        if (entity.ifAttent == 1) {
            joinButton.setImageResource(R.mipmap.ic_circle_added);
            joined = true;
        } else {
            joinButton.setImageResource(R.mipmap.ic_circle_add);
            joined = false;
        }
        List<CircleInfo.AdminList> adminList = entity.adminList;
        // Each admin gets one inflated item appended to managerLayout. Tapping the item opens
        // PersonalHomepageActivity with that admin's id as "uid".
        if (adminList != null && adminList.size() > 0) {
            for (final CircleInfo.AdminList admin : adminList) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_circle_manager, null);
                CircleImageView avatarView = (CircleImageView) view.findViewById(R.id.civ_avatar_manger);
                TextView nameView = (TextView) view.findViewById(R.id.tv_manager_name);
                imageLoader.load(avatarView, admin.avatar, R.mipmap.ic_user_default);
                nameView.setText(admin.nickname);
                UiUtils.setPressFeedback(avatarView);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(CircleInfoActivity.this, PersonalHomepageActivity.class).putExtra("uid", admin.id));
                    }
                });
                managerLayout.addView(view);
            }
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        this.titleBar.setTitle("圈子资料");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_circle_info);
        avatarView = (CircleImageView) findViewById(R.id.civ_avatar);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        joinButton = (ImageView) findViewById(R.id.btn_join);
        typeView = (TextView) findViewById(R.id.tv_type);
        topicCountView = (TextView) findViewById(R.id.tv_topic_num);
        circleManCountView = (TextView) findViewById(R.id.tv_circle_num);
        manageScrollView = (HorizontalScrollView) findViewById(R.id.sv_manage);
        lookRuleLayout = (LinearLayout) findViewById(R.id.ll_look_rule);
        managerLayout = (LinearLayout) findViewById(R.id.ll_manage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join:
                StatService.trackCustomKVEvent(this, "JkyCircleInformationHasJoined", null);
                // The analytics event is logged before this check, so taps are counted even before
                // the circle info has loaded.
                if (circleInfo == null) break;
                if (joined) {
                    quitCircle();
                } else {
                    joinCircle();
                }
                break;
            case R.id.ll_look_rule:
                StatService.trackCustomKVEvent(this, "JkyCircleInformationCheckAdmins", null);
                // The rules page URL comes from the app-wide config. When the config or its vrules
                // is missing or empty, the tap only logs the analytics event.
                if (AppConfigManager.getInstance().getCommon() != null && !TextUtils.isEmpty(AppConfigManager.getInstance().getCommon().vrules))
                    IntentUtils.openUrl(this, AppConfigManager.getInstance().getCommon().vrules);
                break;
        }
    }

    /**
     * Syncs joined and the icon when a MyCircleChangeEvent of this circle arrives; unlike the join
     * and quit handlers it does not change circleManCount.
     */
    public void onEvent(MyCircleChangeEvent event) {
        // Only events for the circle shown here apply, matched against the intent's circle_id.
        // TextUtils.equals also treats two null ids as equal.
        if (event != null && event.mCircleItem != null && TextUtils.equals(event.mCircleItem.id, circleId)) {
            joined = event.isJoined;
            joinButton.setImageResource(joined ? R.mipmap.ic_circle_added : R.mipmap.ic_circle_add);
        }
    }

    protected void loadCircleInfo() {
        // The callback gets this activity as its context. If the load fails, circleInfo stays null
        // and join taps do nothing.
        ForumApi.getInstance().getCircleInfo(circleId, new ResponseCallback<CircleInfo>(this) {
            @Override
            public void onSuccess(CircleInfo data) {
                super.onSuccess(data);
                circleInfo = data;
                showCircleInfo(circleInfo);
            }

            @Override
            public void onReload() {
                super.onReload();
            }
        });
    }

    protected void quitCircle() {
        // The loading dialog spans onStart to onFinish. On success the count drops by one, joined
        // becomes false, and a MyCircleChangeEvent(false, circleInfo) tells other subscribers
        // about the change.
        ForumApi.getInstance().leaveCircle(UserManager.getInstance().getCurrentUser().uid, circleInfo.id, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(CircleInfoActivity.this);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // For example a count of 12 becomes 11 here and 13 on join. With the -1 value the
                // shown text stays as loaded.
                if (circleManCount != -1) {
                    circleManCount--;
                    circleManCountView.setText("" + circleManCount);
                }
                joined = false;
                joinButton.setImageResource(R.mipmap.ic_circle_add);
                EventBus.getDefault().post(new MyCircleChangeEvent(false, circleInfo));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(CircleInfoActivity.this);
            }
        });
    }

    public void joinCircle() {
        // Mirrors quitCircle but calls joinOrLeaveCircle. On success the count rises by one,
        // joined becomes true and a MyCircleChangeEvent(true, circleInfo) is posted.
        ForumApi.getInstance().joinOrLeaveCircle(UserManager.getInstance().getCurrentUser().uid, circleInfo.id, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(CircleInfoActivity.this);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                if (circleManCount != -1) {
                    circleManCount++;
                    circleManCountView.setText("" + circleManCount);
                }
                joined = true;
                joinButton.setImageResource(R.mipmap.ic_circle_added);
                EventBus.getDefault().post(new MyCircleChangeEvent(true, circleInfo));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(CircleInfoActivity.this);
            }
        });
    }
}
