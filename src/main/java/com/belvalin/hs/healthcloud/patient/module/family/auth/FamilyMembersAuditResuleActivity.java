/*
 * Shows the real-name verification state of one family member, read from the AuthStatus passed in
 * the launching intent, and offers to redo the verification or unbind the member. initView drives
 * the setup: it inflates the layout, finds the views, reads the intent into flags and fields,
 * draws one of three states, and only then attaches the button listeners. Re-verification opens
 * the child or adult verification screen and closes this one. Unbinding goes through a
 * confirmation dialog and then a FamilyApi request whose callbacks lock and unlock both buttons.
 */
package com.belvalin.hs.healthcloud.patient.module.family.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.entity.AuthStatus;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;

public class FamilyMembersAuditResuleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Together with checking and failureMsg, this flag is set only by readIntent and read by
     * refreshUi; verified wins over checking when both are true.
     */
    private boolean verified;
    private boolean checking;
    private String failureMsg;

    private String idCard;
    private String memberUid;
    private String memberName;
    private boolean isChild;
    private AuthStatus authStatus;

    private TextView checkText;
    public LinearLayout checkLayout;
    private Button reverifyButton;
    private Button unbindButton;

    private RelativeLayout authInfoLayout;
    private LinearLayout failureLayout;

    private ImageView checkStateImage;//审核状态的图片
    private TextView checkStateText;//审核状态

    private TextView reasonText;//原因

    private TextView realNameText;
    private TextView cardIdText;
    private TextView failureReasonText;

    /**
     * Must run before refreshUi and bindListeners, which dereference these fields without null
     * checks.
     */
    private void findViews() {
        reverifyButton = (Button) findViewById(R.id.btn_reverify);
        unbindButton = (Button) findViewById(R.id.btn_unbind);

        checkLayout = (LinearLayout) findViewById(R.id.ll_check);
        checkStateImage = (ImageView) findViewById(R.id.iv_check_state);
        checkStateText = (TextView) findViewById(R.id.tv_check_state);
        authInfoLayout = (RelativeLayout) findViewById(R.id.rl_auth_info);
        reasonText = (TextView) findViewById(R.id.tv_reason);
        realNameText = (TextView) findViewById(R.id.tv_real_name);
        cardIdText = (TextView) findViewById(R.id.tv_cardID);
        checkText = (TextView) findViewById(R.id.tv_check);

        failureLayout = (LinearLayout) findViewById(R.id.ll_authentication_failure);
        failureReasonText = (TextView) findViewById(R.id.tv_check_failure_reason);
    }

    private void bindListeners() {
        reverifyButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
    }

    /**
     * Picks exactly one of three displays: passed, under review, or failed. Failed is the fallback
     * whenever neither flag is set, which includes an intent with no extras or no auth_info, where
     * failureMsg stays null.
     */
    private void refreshUi() {
        if (isChild) {
            titleBar.setTitle("儿童实名认证");
        } else {
            titleBar.setTitle("实名认证");
        }

        if (verified) {
            authInfoLayout.setVisibility(View.VISIBLE);
            failureLayout.setVisibility(View.GONE);

            checkStateImage.setImageResource(R.mipmap.ic_auth_check_pass);
            checkStateText.setText("审核已通过");
            checkText.setText("已通过");
            // The failed branch never sets this colour, so it keeps whatever the layout declares.
            checkText.setTextColor(ContextCompat.getColor(this, R.color.stc3));
            realNameText.setText(memberName);
            cardIdText.setText(idCard);
            reasonText.setVisibility(View.GONE);
        } else if (checking) {
            authInfoLayout.setVisibility(View.VISIBLE);
            failureLayout.setVisibility(View.GONE);

            checkStateImage.setImageResource(R.mipmap.ic_auth_checking);
            checkStateText.setText("审核中");
            checkText.setText("审核中");
            checkText.setTextColor(ContextCompat.getColor(this, R.color.stc2));
            realNameText.setText(memberName);
            cardIdText.setText(idCard);
            // Only the under-review state shows the reason line, with separate wording for a child
            // and an adult.
            reasonText.setVisibility(View.VISIBLE);
            if (isChild) {
                reasonText.setText(getResources().getString(R.string.auth_checking_reason_child));
            } else {
                reasonText.setText(getResources().getString(R.string.auth_checking_reason_adult));
            }
        } else {
            // On failure the name and ID-card block is hidden entirely, and failureLayout shows
            // the server message instead.
            authInfoLayout.setVisibility(View.GONE);
            reasonText.setVisibility(View.GONE);
            failureLayout.setVisibility(View.VISIBLE);

            checkStateImage.setImageResource(R.mipmap.ic_auth_check_fail);
            checkStateText.setText("审核未通过");
            checkText.setText("审核失败");
            failureReasonText.setText(failureMsg);
        }
    }

    /**
     * Maps the server status to the two flags. isShiMinYunAuth() means verified; otherwise
     * can_submit true means a failed attempt that may be resubmitted, with authStatus.msg as the
     * reason; otherwise the request is still under review. memberUid is also taken from here, so
     * unbinding and re-verifying need auth_info to be present.
     */
    private void readIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            authStatus = (AuthStatus) bundle.getSerializable("auth_info");
            this.isChild = bundle.getBoolean("is_child");
            if (authStatus != null) {
                memberUid = authStatus.uid;
                memberName = authStatus.name;
                idCard = authStatus.idcard;
                if (authStatus.isShiMinYunAuth()) {
                    verified = true;
                } else if (authStatus.can_submit) {
                    checking = false;
                    failureMsg = authStatus.msg;
                } else {
                    checking = true;
                }
            }
        }
    }

    /**
     * 重新认证
     */
    private void goReverify() {
        // The child path sends only member_id. The adult path also sets key_is_authent to true.
        // Both paths call finish() so that back navigation does not return to this stale result.
        if (isChild) {
            Intent intent = new Intent(FamilyMembersAuditResuleActivity.this, Auth4ChildActivity.class);
            intent.putExtra("member_id", memberUid);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(FamilyMembersAuditResuleActivity.this, FamilyAuthenticationActivity.class);
            intent.putExtra("key_is_authent", true);
            intent.putExtra("member_id", memberUid);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 解除绑定成员
     */
    private void unbindMember() {
        // onStart disables both buttons and relabels the unbind button, so a second unbind or a
        // re-verify cannot be started while the request is in flight.
        FamilyApi.getInstance().removeMember(memberUid, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(FamilyMembersAuditResuleActivity.this);
                unbindButton.setEnabled(false);
                reverifyButton.setEnabled(false);
                unbindButton.setText("正在解除绑定...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(FamilyMembersAuditResuleActivity.this);
                // Restores the label in every case; the two outcomes below differ only in whether
                // the screen closes.
                unbindButton.setText("解除绑定");
                // When finishAfterUnbind is set, a FamilyUpdateEvent with needFinish is posted
                // on the EventBus and this screen closes. Otherwise both buttons are enabled again.
                if (finishAfterUnbind) {
                    FamilyUpdateEvent event = new FamilyUpdateEvent(true);
                    event.needFinish = true;
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    unbindButton.setEnabled(true);
                    reverifyButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected boolean requiresLogin() {
        // The member result screen is only shown to a logged-in user.
        return true;
    }

    /**
     * Left empty; all setup, including reading the intent, happens in initView.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_family_member_audit);
        findViews();
        readIntent();
        refreshUi();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unbind:
                // Unbinding is never started directly; unbindMember runs only from the dialog's
                // confirm listener, and the prompt includes the member's name.
                UiUtils.showConfirmDialog(this, "确定要与" + memberName + "解除绑定吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindMember();
                    }
                });
                break;
            case R.id.btn_reverify:
                goReverify();
                break;
        }
    }

}
