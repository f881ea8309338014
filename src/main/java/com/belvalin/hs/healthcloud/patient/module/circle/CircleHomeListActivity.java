/*
 * Screen for one discussion circle, identified by the "circle_id" extra: it loads the circle
 * through ForumApi, shows its header, join state and publish button, and hosts a
 * CircleTabsFragment built from the loaded data. loadCircle stores the result in circle, which
 * onClick, joinCircle and quitCircle read, so those paths rely on a load having finished. Joining
 * and quitting both call joinOrLeaveCircle, with the direction chosen by the local joined flag.
 * Each success posts MyCircleChangeEvent, which onEvent also receives to keep the icon in step.
 * Publishing opens PublishTopicActivity with request code 1001, and its result triggers a reload.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.CircleList;
import com.belvalin.hs.healthcloud.patient.entity.event.MyCircleChangeEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.HashMap;

public class CircleHomeListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Header row; tapping it opens CircleInfoActivity for this circle.
     */
    private LinearLayout headLayout;

    private CircleImageView avatarView;
    private TextView titleView;
    private TextView descView;
    private TextView numView;
    private ImageView joinButton;
    private ImageView publishButton;
    private LinearLayout tipsLayout;

    private ImageLoader imageLoader;

    private CircleList circle;
    private String circleId;
    /**
     * Local membership flag. Set from ifAttent on load and updated by join, quit and events, it
     * decides whether the join button quits or joins and whether publishing is offered directly.
     */
    private boolean joined;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_circle_home_list);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        publishButton = (ImageView) findViewById(R.id.iv_topic_publish);
        avatarView = (CircleImageView) findViewById(R.id.civ_avatar);
        titleView = (TextView) findViewById(R.id.tv_title);
        numView = (TextView) findViewById(R.id.tv_num);
        descView = (TextView) findViewById(R.id.tv_desc);
        joinButton = (ImageView) findViewById(R.id.btn_join);
        headLayout = (LinearLayout) findViewById(R.id.ll_circle_head);

        UiUtils.setPressFeedback(publishButton);

        publishButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        headLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the request code used when opening PublishTopicActivity. Any returned
        // message is shown, then the circle is reloaded so the header and tabs reflect the new
        // post.
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            String msg = data.getStringExtra("publish_msg");
            if (!TextUtils.isEmpty(msg)) {
                UiUtils.showAlertDialog(this, "", msg, "确定", null);
            }
            loadCircle();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(this);

        circleId = getIntent().getStringExtra("circle_id");
        HashMap<String, String> map = new HashMap<>();
        map.put("group", circleId);
        ActionTracker.logPage("page_jkq_group", map);
        loadCircle();

    }

    /**
     * Fetches the circle; null data leaves the previous state. onReload repeats the same request.
     */
    private void loadCircle() {
        ForumApi.getInstance().getCircleHome(circleId, new ResponseCallback<CircleList>(this) {
            @Override
            public void onSuccess(CircleList data) {
                super.onSuccess(data);
                if (data != null) {
                    circle = data;
                    showCircle(data);
                }
            }

            @Override
            public void onReload() {
                super.onReload();
                loadCircle();
            }
        });
    }

    /**
     * Skipped once the activity is finishing, because the response may arrive after the user has
     * left. Every load replaces the tab fragment with one built from the fresh data.
     */
    private void showCircle(CircleList data) {
        if (!isFinishing()) {

            CircleTabsFragment fragment = new CircleTabsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("circle_list", data);
            bundle.putString("circle_id", circleId);
            fragment.setArguments(bundle);
            // commitAllowingStateLoss lets the replace go through even if the response arrives
            // after the activity state was saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment).commitAllowingStateLoss();

            // userPublishStatus 3 hides publishing and shows the tips row. In that state the join
            // button appears only for a member, so the user can leave but cannot join from here.
            // Any other status shows both buttons.
            if (data.userPublishStatus == 3) {
                tipsLayout.setVisibility(View.VISIBLE);
                if (data.ifAttent == 1) {
                    joinButton.setVisibility(View.VISIBLE);
                } else {
                    joinButton.setVisibility(View.GONE);
                }
                publishButton.setVisibility(View.GONE);
            } else {
                tipsLayout.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
                publishButton.setVisibility(View.VISIBLE);
            }

            titleBar.setTitle(data.name);
            imageLoader.displayImage(avatarView, data.icon, ImageLoader.ImageSize.SMALL, R.mipmap.ic_user_default);
            titleView.setText(data.name);
            descView.setText(data.description);
            numView.setText("今日：" + data.todayActiveCount);
            // ifAttent of 1 means the user is a member; any other value counts as not joined.
            if (data.ifAttent == 1) {
                joined = true;
                joinButton.setImageResource(R.mipmap.ic_circle_added);
            } else {
                joined = false;
                joinButton.setImageResource(R.mipmap.ic_circle_add);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_circle_head:
                StatService.trackCustomKVEvent(this, "JkyCircleHomeCircleInformation", null);
                startActivity(new Intent(this, CircleInfoActivity.class).putExtra("circle_id", circleId));
                break;
            case R.id.btn_join:
                StatService.trackCustomKVEvent(this, "JkyCircleHomeHasJoined", null);
                HashMap<String, String> map = new HashMap<>();
                map.put("group", circleId);
                ActionTracker.logClick("page_jkq_group", "button_jr", map);
                // The same endpoint both joins and leaves, so the local joined flag alone selects
                // which success handling runs.
                if (joined) {
                    quitCircle();
                } else {
                    joinCircle(false);
                }
                break;
            case R.id.iv_topic_publish:
                StatService.trackCustomKVEvent(this, "JkyCircleHomePostingButton", null);
                // A member with status 1 opens the editor and one with status 2 gets a banned
                // notice; other statuses do nothing. A non-member gets a dialog offering to join
                // and then publish.
                if (joined) {
                    if (circle.userPublishStatus == 1) {
                        startActivityForResult(new Intent(this, PublishTopicActivity.class)
                                        .putExtra("circle_id", circleId)
                                        .putExtra("circle_name", circle.name)
                                        .putExtra("circle_icon", circle.icon)
                                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                1001);
                    } else if (circle.userPublishStatus == 2) {
                        UiUtils.showConfirmDialog(this, "提示", "您已被禁言，不能发帖");
                    }
                } else {
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("group", circleId);
                    ActionTracker.logImpression("popup_jrhtqz", map2);
                    UiUtils.showConfirmDialogWithCancel(this, "提示", "加入话题所在的圈子才能发帖哦", "加入并发布", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("group", circleId);
                            ActionTracker.logClick("popup_jrhtqz", "button_jrbft", map);
                            joinCircle(true);
                        }
                    }, "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("group", circleId);
                            ActionTracker.logClick("popup_jrhtqz", "button_qx", map);

                        }
                    });

                }
                break;
        }
    }

    /**
     * When publish is true, a successful join repeats the same status checks as the publish
     * button. For example, with status 1 it goes straight to PublishTopicActivity.
     */
    private void joinCircle(final boolean publish) {
        ForumApi.getInstance().joinOrLeaveCircle(UserManager.getInstance().getUser().uid, circleId, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(CircleHomeListActivity.this);
            }

            @Override
            public void onSuccess(Object s) {
                super.onSuccess(s);
                joined = true;
                joinButton.setImageResource(R.mipmap.ic_circle_added);
                // This event also reaches this activity's onEvent, which sets the same flag and
                // icon again.
                de.greenrobot.event.EventBus.getDefault().post(new MyCircleChangeEvent(true, circle));
                if (publish) {
                    if (circle.userPublishStatus == 1) {
                        startActivityForResult(new Intent(CircleHomeListActivity.this, PublishTopicActivity.class)
                                        .putExtra("circle_id", circleId)
                                        .putExtra("circle_name", circle.name)
                                        .putExtra("circle_icon", circle.icon)
                                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                1001);
                    } else if (circle.userPublishStatus == 2) {
                        UiUtils.showConfirmDialog(CircleHomeListActivity.this, "提示", "您已被禁言，不能发帖");
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(CircleHomeListActivity.this);
            }
        });
    }

    /**
     * After leaving a status 3 circle, the join button is hidden and the tips shown, matching what
     * showCircle does for a non-member in that state.
     */
    private void quitCircle() {
        ForumApi.getInstance().joinOrLeaveCircle(UserManager.getInstance().getUser().uid, circleId, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(CircleHomeListActivity.this);
            }

            @Override
            public void onSuccess(Object s) {
                super.onSuccess(s);
                joined = false;
                joinButton.setImageResource(R.mipmap.ic_circle_add);
                if(circle.userPublishStatus == 3){
                    tipsLayout.setVisibility(View.VISIBLE);
                    joinButton.setVisibility(View.GONE);
                }
                de.greenrobot.event.EventBus.getDefault().post(new MyCircleChangeEvent(false, circle));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(CircleHomeListActivity.this);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Logged on every destruction of the screen, whatever the cause.
        HashMap<String, String> map = new HashMap<>();
        map.put("group", circleId);
        ActionTracker.logClick("page_jkq_group", "button_fh", map);

    }

    /**
     * Keeps joined and the icon in step with joins and quits of this circle announced by any
     * screen, this one included. Visibility and the tips row are left as they are.
     */
    public void onEvent(MyCircleChangeEvent event) {
        // Matches by circle id, so changes to other circles are ignored; null events or items are
        // skipped.
        if (event != null && event.mCircleItem != null && TextUtils.equals(event.mCircleItem.id, circleId)) {
            joined = event.isJoined;
            joinButton.setImageResource(event.isJoined ? R.mipmap.ic_circle_added : R.mipmap.ic_circle_add);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        imageLoader = new ImageLoader(this);
        circleId = intent.getStringExtra("circle_id");
        HashMap<String, String> map = new HashMap<>();
        map.put("group", circleId);
        ActionTracker.logPage("page_jkq_group", map);
        loadCircle();
    }
}
