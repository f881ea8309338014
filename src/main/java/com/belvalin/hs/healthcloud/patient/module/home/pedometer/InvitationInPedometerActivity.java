/*
 * Shows a screen where the signed-in user invites friends to the pedometer coin reward and sees
 * how many friends they have invited. initData fills one Share object from the intent's invite URL
 * and logo plus fixed Chinese title and brief text, then asks the server for the invited count.
 * initViews binds the views and shows the user's avatar and name. Tapping the invite button opens
 * a share dialog with that Share object. Each share platform the user picks is recorded in both
 * ActionTracker and StatService.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.entity.Share;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.share.ShareHelper;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.CookieManager2;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

public class InvitationInPedometerActivity extends BaseActivity implements View.OnClickListener {
    private CircleImageView avatarView;
    private TextView invitedCountView;
    private TextView nameView;
    /**
     * Built once per activity; initData fills its fields, and each showShareDialog call passes
     * this same object to the dialog.
     */
    private Share share = new Share();
    private ShareHelper shareDialog;


    /**
     * Sets the listener before calling show so that the choices made in this dialog are tracked.
     */
    private void showShareDialog() {
        shareDialog.setShareListener(new ShareHelper.ShareListener() {

            @Override
            public void onCancel() {
                ActionTracker.logClick("popup_share_yqhyzf", "button_qx");
            }

            @Override
            public void onPlatformSelected(int index) {
                // The index is turned into a platform name through the helper, then compared with
                // each SDK's NAME constant; a platform not in this chain logs nothing.
                String name = shareDialog.getPlatformName(index);
                if (Wechat.NAME.equals(name)) {
                    ActionTracker.logClick("popup_share_yqhyzf", "button_wx");
                    StatService.trackCustomKVEvent(InvitationInPedometerActivity.this, "JkyPedometerInvitationWx", null);
                } else if (WechatMoments.NAME.equals(name)) {
                    ActionTracker.logClick("popup_share_yqhyzf", "button_pyq");
                    StatService.trackCustomKVEvent(InvitationInPedometerActivity.this, "JkyPedometerInvitationMoments", null);
                } else if (QQ.NAME.equals(name)) {
                    ActionTracker.logClick("popup_share_yqhyzf", "button_qq");
                    StatService.trackCustomKVEvent(InvitationInPedometerActivity.this, "JkyPedometerInvitationQQ", null);
                } else if (SinaWeibo.NAME.equals(name)) {
                    ActionTracker.logClick("popup_share_yqhyzf", "button_wb");
                    StatService.trackCustomKVEvent(InvitationInPedometerActivity.this, "JkyPedometerInvitationWeibo", null);
                }
            }
        });
        shareDialog.show(this, share, null);
        ActionTracker.logImpression("popup_share_yqhyzf");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ActionTracker.logPage("page_jyjl_yqhysjb");
        shareDialog = new ShareHelper();
        // Either extra may be absent, in which case the field is left null; no check is made here.
        share.shareUrl = getIntent().getStringExtra("invite_url");
        share.thumb = getIntent().getStringExtra("invite_logo");
        share.title = "我用上海健康云每天计步领金币，邀请好友各得100个金币";
        share.brief = "上海健康云：关爱自己，关爱家人健康，家庭医生，慢病管理，预约挂号，每天领取金币";
        // Keeps the thumbnail off Weibo shares; the other platforms still get the invite logo.
        share.hideWeiboImg = true;


        // The loading dialog is shown in onStart and dismissed in onFinish, so it comes down
        // whether or not the request succeeds.
        CookieManager2.getInstance().getInvitedCount(new RequestCallback<Integer>() {

            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(InvitationInPedometerActivity.this);
            }

            @Override
            public void onSuccess(Integer entity) {
                super.onSuccess(entity);
                // A null count leaves the counter with the text the layout gives it. The callback
                // writes to invitedCountView, which only initViews assigns.
                if (entity != null) {
                    invitedCountView.setText(String.valueOf(entity));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(InvitationInPedometerActivity.this);
            }
        });
    }

    @Override
    protected void initViews() {
        titleBar.setTitle("邀请好友送金币");
        setContentView(R.layout.activity_invitation_in_pedometer);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        invitedCountView = (TextView) findViewById(R.id.tv_invited_count);
        nameView = (TextView) findViewById(R.id.tv_name);


        findViewById(R.id.btn_invite).setOnClickListener(this);
        // The user from UserManager is read without a null check.
        User user = UserManager.getInstance().getUser();
        ImageLoader loader = new ImageLoader(this);
        // The default user icon is passed to the loader along with the avatar URL.
        loader.load(avatarView, user.avatar, R.mipmap.ic_user_default);
        // A verified user always shows the real name. Otherwise the nickname is shown, and the
        // name view is hidden when the nickname is null or empty.
        if (user.verified) {
            nameView.setText(user.name);
        } else {
            nameView.setVisibility(TextUtils.isEmpty(user.nick_name) ? View.GONE : View.VISIBLE);
            nameView.setText(user.nick_name);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the invite button is registered with this listener, so every other id falls
        // through.
        switch (v.getId()) {
            case R.id.btn_invite:
                showShareDialog();
                ActionTracker.logClick("page_jyjl_yqhysjb", "button_ljyq");

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is logged as the back-button click on every destroy, whatever the reason the
        // activity ends.
        ActionTracker.logClick("page_jyjl_yqhysjb", "button_fh");
    }
}
