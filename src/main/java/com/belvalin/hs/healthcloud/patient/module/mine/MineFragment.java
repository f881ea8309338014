/*
 * Builds the personal-centre tab. It shows the signed-in user's avatar, blurred header, name,
 * verification badge and four activity counts, or a logged-out placeholder, and opens the matching
 * screen when a row is tapped. Data comes from two chained UserManager requests: first user info,
 * then the user-centre summary, which is kept in userCenterMsg. refreshUi redraws the screen from
 * UserManager and that field. The fragment is registered with EventBus from onCreate to onDestroy,
 * so account, profile and verification events redraw or reload it, and each onResume reloads both
 * requests.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.UserCenterMsg;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.VerificationEvent;
import com.belvalin.hs.healthcloud.patient.module.home.inquiry.MyInquiryActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.attention.MyAttentionActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.attention.MyFansActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.collect.MyCollectActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.topic.MyTopicActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.stat.BlurUtils;

import de.greenrobot.event.EventBus;

/**
 * <p>
 * 我的Fragment<br>
 */

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * View references are bound in initViews; initData, refreshUi and onClick use them without
     * checks, so initViews has to have run first.
     */
    private RelativeLayout userLayout;
    private ImageView headBgView;
    private View maskView;
    /**
     * Blurred copy of the avatar shown in headBgView, kept so onDestroy can recycle it.
     */
    private Bitmap avatarBlurBitmap;
    private CircleImageView avatarView;
    private TextView loginText;
    private LinearLayout authStatusLayout;
    private LinearLayout authFlagLayout;
    private TextView nameText;
    private LinearLayout topicLayout;
    private LinearLayout replyLayout;
    private LinearLayout followLayout;
    private LinearLayout fansLayout;
    private RelativeLayout orderLayout;
    private RelativeLayout consultLayout;
    private RelativeLayout payLayout;
    private RelativeLayout collectionLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout settingLayout;
    private TextView topicCountText;
    private TextView replyCountText;
    private TextView followCountText;
    private TextView fansCountText;

    /**
     * Set in initData; refreshUi uses it without a null check.
     */
    private ImageLoader imageLoader;

    /**
     * Latest user-centre summary. It is null until fetchUserCenterMsg first succeeds, and a failed
     * later request keeps the previous value. While it is null, refreshUi leaves the counts alone
     * and onClick passes a ban status of "0".
     */
    private UserCenterMsg userCenterMsg;

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(activity);
        refreshUi();
        userLayout.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        consultLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        fetchUser();
    }

    /**
     * Runs only for a signed-in user. The summary request starts from onFinish rather than
     * onSuccess, so it follows even when the user-info request fails.
     */
    private void fetchUser() {
        if (UserManager.getInstance().isLoggedIn()) {
            UserManager.getInstance().fetchUserInfo(new RequestCallback<User>() {
                @Override
                public void onSuccess(User data) {
                    super.onSuccess(data);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    fetchUserCenterMsg();
                }

                @Override
                public boolean shouldInterceptError() {
                    return false;
                }
            });
        }
    }

    /**
     * onSuccess only stores the result and onFinish redraws, so after a failure the screen is
     * redrawn from whatever userCenterMsg already held.
     */
    private void fetchUserCenterMsg() {
        UserManager.getInstance().fetchUserCenterHome(new RequestCallback<UserCenterMsg>() {

            @Override
            public void onSuccess(UserCenterMsg data) {
                super.onSuccess(data);
                userCenterMsg = data;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshUi();
            }

            @Override
            public boolean shouldInterceptError() {
                return false;
            }
        });
    }

    /**
     * Redraws the header and counts from UserManager's current user and userCenterMsg. It is
     * called from initData, after every finished summary request, and on account or profile
     * events.
     */
    private void refreshUi() {
        if (UserManager.getInstance().isLoggedIn()) {
            // The default user image is passed as the fallback for the round avatar.
            imageLoader.load(avatarView, UserManager.getInstance().getCurrentUser().avatar,
                    R.mipmap.ic_user_default);
            // With no avatar URL there is nothing to blur, so the mask is shown straight away over
            // whatever headBgView currently holds.
            if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().avatar)) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                // The avatar is loaded a second time as a Drawable so it can be blurred for the
                // header background; this callback may complete after refreshUi has returned.
                imageLoader.load(UserManager.getInstance().getCurrentUser().avatar, new RequestCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable data) {
                        super.onSuccess(data);
                        avatarBlurBitmap = BlurUtils.blur(
                                activity,
                                BlurUtils.toBitmap(data),
                                25.0F);
                        // A null result from BlurUtils leaves the header background and mask as
                        // they were.
                        if (avatarBlurBitmap != null) {
                            headBgView.setImageBitmap(avatarBlurBitmap);
                            maskView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            // Signed in: the login prompt is hidden and the name and badge area are shown.
            loginText.setVisibility(View.GONE);
            authStatusLayout.setVisibility(View.VISIBLE);
            authFlagLayout.setVisibility(View.VISIBLE);
            // Verified users are shown by name with the success badge; everyone else is shown by
            // nick_name with the fail badge.
            if (UserManager.getInstance().isVerified()) {
                nameText.setText(UserManager.getInstance().getCurrentUser().name);
                authFlagLayout.setBackgroundResource(R.mipmap.img_auth_oval_success);
            } else {
                nameText.setText(UserManager.getInstance().getCurrentUser().nick_name);
                authFlagLayout.setBackgroundResource(R.mipmap.img_auth_oval_fail);
            }

            // Until a summary arrives, the counts and the order row keep their current state. The
            // order row shows only when registrationIsOn is true, and an empty or null count
            // string is shown as "0": topicCount "" displays 0, while "12" displays 12.
            if (userCenterMsg != null) {
                orderLayout.setVisibility(userCenterMsg.registrationIsOn ? View.VISIBLE : View.GONE);
                topicCountText.setText(TextUtils.isEmpty(userCenterMsg.topicCount) ? "0" : userCenterMsg.topicCount);
                replyCountText.setText(TextUtils.isEmpty(userCenterMsg.replyCount) ? "0" : userCenterMsg.replyCount);
                followCountText.setText(TextUtils.isEmpty(userCenterMsg.concernCount) ? "0" : userCenterMsg.concernCount);
                fansCountText.setText(TextUtils.isEmpty(userCenterMsg.fansCount) ? "0" : userCenterMsg.fansCount);
            }
        } else {
            // Logged out: the user-specific views return to their defaults, the header background
            // becomes the bc6 colour with no image, and all four counts read 0.
            imageLoader.clear(avatarView);
            userLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.bc6));
            headBgView.setImageDrawable(null);
            maskView.setVisibility(View.GONE);
            avatarView.setImageResource(R.mipmap.ic_user_default);
            loginText.setVisibility(View.VISIBLE);
            authStatusLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.GONE);
            topicCountText.setText("0");
            replyCountText.setText("0");
            followCountText.setText("0");
            fansCountText.setText("0");
        }
    }

    @Override
    protected void initViews() {
        userLayout = (RelativeLayout) findView(R.id.rl_user);
        headBgView = (ImageView) findView(R.id.iv_head_bg);
        maskView = findView(R.id.mask_view);
        avatarView = (CircleImageView) findView(R.id.iv_avatar);
        loginText = (TextView) findView(R.id.tv_login);
        authStatusLayout = (LinearLayout) findView(R.id.ll_auth_status);
        authFlagLayout = (LinearLayout) findView(R.id.ll_auth_flag);
        nameText = (TextView) findView(R.id.tv_name);
        topicLayout = (LinearLayout) findView(R.id.ll_mine_topic);
        replyLayout = (LinearLayout) findView(R.id.ll_mine_reply);
        followLayout = (LinearLayout) findView(R.id.ll_mine_follow);
        fansLayout = (LinearLayout) findView(R.id.ll_mine_fans);
        topicCountText = (TextView) findView(R.id.tv_topic_count);
        replyCountText = (TextView) findView(R.id.tv_reply_count);
        followCountText = (TextView) findView(R.id.tv_follow_count);
        fansCountText = (TextView) findView(R.id.tv_fans_count);
        orderLayout = (RelativeLayout) findView(R.id.rl_mine_order);
        consultLayout = (RelativeLayout) findView(R.id.rl_consult);
        collectionLayout = (RelativeLayout) findView(R.id.rl_collection);
        payLayout = (RelativeLayout) findView(R.id.rl_my_pay);
        aboutLayout = (RelativeLayout) findView(R.id.rl_about);
        settingLayout = (RelativeLayout) findView(R.id.rl_setting);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user:
                ActionTracker.logClick("page_wd_fxpgdyt", "button_grzl");
                StatService.trackCustomKVEvent(activity, "JkyMyPersonalData", null);
                startActivity(new Intent(activity, UserInfoActivity.class));
                break;
            case R.id.ll_mine_topic:
                ActionTracker.logClick("page_wd_fxpgdyt", "button_ht");
                StatService.trackCustomKVEvent(activity, "JkyMyTopic", null);
                // The topic and reply rows open the same activity and choose its starting tab with
                // select_tab. ban_status comes from the last summary, or "0" if none has loaded
                // yet.
                startActivity(new Intent(activity, MyTopicActivity.class)
                        .putExtra("select_tab", "select_topic_tab")
                        .putExtra("ban_status", userCenterMsg != null ? userCenterMsg.banStatus : "0"));
                break;
            case R.id.ll_mine_reply:
                ActionTracker.logClick("page_wd_fxpgdyt", "button_hf");
                StatService.trackCustomKVEvent(activity, "JkyMyReply", null);
                startActivity(new Intent(activity, MyTopicActivity.class)
                        .putExtra("select_tab", "select_reply_tab")
                        .putExtra("ban_status", userCenterMsg != null ? userCenterMsg.banStatus : "0"));
                break;
            case R.id.ll_mine_follow:
                ActionTracker.logClick("page_wd_fxpgdyt", "button_gz");
                StatService.trackCustomKVEvent(activity, "JkyMyAttention", null);
                startActivity(new Intent(activity, MyAttentionActivity.class));
                break;
            case R.id.ll_mine_fans:
                ActionTracker.logClick("page_wd_fxpgdyt", "button_fs");
                StatService.trackCustomKVEvent(activity, "JkyMyFans", null);
                startActivity(new Intent(activity, MyFansActivity.class));
                break;
            case R.id.rl_mine_order:
                ActionTracker.logClick("page_wd_fxpgdyt", "button_wdyy");
                StatService.trackCustomKVEvent(activity, "JkyMyMyReservation", null);
                startActivity(new Intent(activity, MyAppointmentActivity.class));
                break;
            case R.id.rl_consult:
                ActionTracker.logClick("page_wd_fxpgdyt", "button_wdzx");
                StatService.trackCustomKVEvent(activity, "JkyMyMyInquiry", null);
                startActivity(new Intent(activity, MyInquiryActivity.class));
                break;
            case R.id.rl_my_pay:
                // This row starts its activity without recording any click event.
                startActivity(new Intent(activity, MyPayListActivity.class));
                break;
            case R.id.rl_collection:
                ActionTracker.logClick("page_wd_fxpgdyt", "button_wdsc");
                StatService.trackCustomKVEvent(activity, "JkyMyMyCollection", null);
                startActivity(new Intent(activity, MyCollectActivity.class));
                break;
            case R.id.rl_about:
                ActionTracker.logClick("page_wd_fxpgdyt", "button_gyjky");
                StatService.trackCustomKVEvent(activity, "JkyMyAboutJky", null);
                startActivity(new Intent(activity, AboutJKYActivity.class));
                break;
            case R.id.rl_setting:
                ActionTracker.logClick("page_wd_fxpgdyt", "button_szybz");
                StatService.trackCustomKVEvent(activity, "JkyMySettingsAndHelp", null);
                startActivity(new Intent(activity, SettingActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        ActionTracker.logPage("page_wd_fxpgdyt");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (avatarBlurBitmap != null && !avatarBlurBitmap.isRecycled()) {
            avatarBlurBitmap.recycle();
            avatarBlurBitmap = null;
        }
        System.gc();
    }

    /**
     * EventBus delivers events to public methods named onEvent, matched by parameter type. An
     * account change redraws from UserManager's current state.
     */
    public void onEvent(AccountChangeEvent event) {
        refreshUi();
    }

    /**
     * A profile update redraws with the cached user; no request is made.
     */
    public void onEvent(UserUpdateEvent event) {
        refreshUi();
    }

    /**
     * Only a positive verification result reloads; a null event or isVerification set to false is
     * ignored.
     */
    public void onEvent(VerificationEvent event) {
        if (event != null && event.isVerification) {
            reloadUserCenter();
        }
    }

    /**
     * Unlike fetchUser, this does not check the login state, and it chains the summary request
     * from onSuccess. A failed user-info request therefore stops the chain and leaves the screen
     * unchanged.
     */
    private void reloadUserCenter() {
        UserManager.getInstance().fetchUserInfo(new RequestCallback<User>() {
            @Override
            public void onSuccess(User data) {
                fetchUserCenterMsg();
            }

            @Override
            public boolean shouldInterceptError() {
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadUserCenter();
    }
}
