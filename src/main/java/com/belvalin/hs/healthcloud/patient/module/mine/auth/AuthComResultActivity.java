/*
 * Shows the current user's community real-name verification result, or forwards to
 * AuthCommunityActivity for any other result. initData creates the API client and calls
 * loadAuthStatus. That method requests the status with type "2" for the current user's uid behind
 * a loading dialog and, on success, stores the result and calls showAuthResult. When identifytype
 * is "2", the page shows the passed state, the name, the ID card number and a medicare-card row.
 * Tapping that row opens the card detail page or the bind page, depending on whether the user has
 * a card, and then closes this page. An AuthCloseEvent also closes it.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.api.VerificationApi;
import com.belvalin.hs.healthcloud.patient.entity.AuthStatus;
import com.belvalin.hs.healthcloud.patient.entity.event.AuthCloseEvent;
import com.belvalin.hs.healthcloud.patient.module.mine.MedicareCardBindActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.MedicareCardDetalActivity;

public class AuthComResultActivity extends BaseActivity implements View.OnClickListener {

    private VerificationApi authService;

    private AuthStatus authStatus;
    private ImageView checkStateImage;
    private TextView authProgressText;
    private TextView checkExplainText;
    private RelativeLayout authInfoLayout;
    private TextView realNameText;
    private TextView cardIdText;
    private TextView checkText;
    private LinearLayout authFailureLayout;
    private TextView failureReasonText;
    private Button reauthButton;
    private Button healthRecordButton;
    private Button unbindButton;
    private LinearLayout checkLayout;
    private TextView nameTitleText;
    private TextView cardIdTitleText;

    private LinearLayout medicalLayout;
    private TextView medicalTipText;

    /**
     * The page reads the current user's uid and medicare card, so it declares that login is
     * required.
     */
    @Override
    protected boolean requiresLogin() {
        return true;
    }

    private void loadAuthStatus() {
        authService.submitVerification(UserManager.getInstance().getCurrentUser().uid, "2",
                new RequestCallback<AuthStatus>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        UiUtils.showLoadingDialog(AuthComResultActivity.this, "加载中");
                    }

                    @Override
                    public void onSuccess(AuthStatus result) {
                        super.onSuccess(result);

                        // Stored before showAuthResult runs, because that method reads the field
                        // rather than taking a parameter.
                        authStatus = result;
                        showAuthResult();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        UiUtils.dismissLoadingDialog(AuthComResultActivity.this);
                    }
                });
    }

    private void showAuthResult() {
        // A null result or a missing identifytype leaves the inflated layout as it is, with no
        // redirect.
        if (authStatus != null && authStatus.identifytype != null) {
            if (authStatus.identifytype.equals("2")) {
                checkStateImage.setImageResource(R.mipmap.ic_auth_check_pass);
                authProgressText.setText(R.string.auth_check_success);

                checkExplainText.setVisibility(View.GONE);
                realNameText.setText(authStatus.name);
                cardIdText.setText(authStatus.idcard);
                checkText.setText("已通过");

                medicalLayout.setVisibility(View.VISIBLE);
                // An empty or null medicarecard shows the bind prompt; any other value shows the
                // bound label.
                if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().medicarecard)) {
                    medicalTipText.setText("去绑定");
                }else {
                    medicalTipText.setText("已绑定");
                }
                // The row only becomes clickable for a passed status, because the listener is
                // attached nowhere else.
                medicalLayout.setOnClickListener(this);

            } else {
                // Any identifytype other than "2" replaces this page with the community
                // verification page. Calling finish keeps it out of the back stack.
                startActivity(new Intent(AuthComResultActivity.this, AuthCommunityActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        authService = new VerificationApi();

        loadAuthStatus();
    }

    @Override
    protected void initViews() {
        titleBar.setTitle("实名认证");
        setContentView(R.layout.activity_auth_result01);
        checkStateImage = (ImageView) findViewById(R.id.iv_check_state);
        authProgressText = (TextView) findViewById(R.id.tv_auth_progress);
        checkExplainText = (TextView) findViewById(R.id.tv_check_explain);
        authInfoLayout = (RelativeLayout) findViewById(R.id.rl_auth_info);
        realNameText = (TextView) findViewById(R.id.tv_real_name);
        cardIdText = (TextView) findViewById(R.id.tv_cardID);
        checkText = (TextView) findViewById(R.id.tv_check);
        medicalLayout = (LinearLayout) findViewById(R.id.ll_medical);
        medicalTipText = (TextView) findViewById(R.id.tv_medical_tip);
        authFailureLayout = (LinearLayout) findViewById(R.id.ll_authentication_failure);
        failureReasonText = (TextView) findViewById(R.id.tv_check_failure_reason);
        reauthButton = (Button) findViewById(R.id.btn_reauthe);
        reauthButton.setOnClickListener(this);
        healthRecordButton = (Button) findViewById(R.id.btn_health_record);
        healthRecordButton.setOnClickListener(this);
        unbindButton = (Button) findViewById(R.id.btnUnbind);
        unbindButton.setOnClickListener(this);
        checkLayout = (LinearLayout) findViewById(R.id.ll_check);
        nameTitleText = (TextView) findViewById(R.id.tv_name_title);
        cardIdTitleText = (TextView) findViewById(R.id.tv_cardid_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_medical:
                // Reads the user's card again at click time, so the choice follows the current
                // stored user rather than the label shown earlier.
                if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().medicarecard)){
                    startActivity(new Intent(AuthComResultActivity.this, MedicareCardDetalActivity.class));
                }else {
                    startActivity(new Intent(AuthComResultActivity.this, MedicareCardBindActivity.class));
                }
                // Closes this page after either navigation.
                finish();
                break;
        }
    }

    /**
     * Closes the page when an AuthCloseEvent is delivered to this handler.
     */
    public void onEvent(AuthCloseEvent event) {
        finish();
    }
}
