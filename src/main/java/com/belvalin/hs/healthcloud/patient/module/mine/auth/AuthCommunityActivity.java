/*
 * Collects a real name, a mobile number, an 18-character ID number and an activation code, checks
 * them locally, and submits them through UserManager.signVerification. initViews binds the views
 * and the submit listener, and initData sets the description text and the focus-driven hints.
 * onClick runs validateForm, which also copies the field text into the String fields that
 * submitAuth then sends. On a successful response the identity is stored through UserManager, a
 * VerificationEvent(true) is posted on the EventBus, the result screen is opened and this screen
 * closes.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.entity.event.VerificationEvent;

public class AuthCommunityActivity extends BaseActivity implements View.OnClickListener {
    private EditText realNameInput;
    private EditText phoneNumberInput;
    private EditText cardIdInput;
    private EditText activationCodeInput;
    private Button submitButton;
    private TextView authDescView;
    private String realName;
    private String phoneNumber;
    private String cardId;
    private String activationCode;
    private String fromSource;
    private final EditText[] inputFields = new EditText[4];

    /**
     * Reads all four inputs into the String fields, then checks them in a fixed order. It shows a
     * toast for the first failing check only and returns false, and returns true only when every
     * check passes. submitAuth sends these fields, so it must run only after a true result.
     */
    private boolean validateForm() {
        boolean valid = false;
        realName = realNameInput.getText().toString();
        phoneNumber = phoneNumberInput.getText().toString();
        cardId = cardIdInput.getText().toString();
        activationCode = activationCodeInput.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            UiUtils.showToast(this, "请填写真实姓名");
        } else if (TextUtils.isEmpty(phoneNumber)) {
            UiUtils.showToast(this, "请填写手机号");
        } else if (!IdCardUtils.isMobile(phoneNumber)) {
            UiUtils.showToast(this, "请填写正确的手机号");
        } else if (TextUtils.isEmpty(cardId)) {
            UiUtils.showToast(this, "请填写身份证号");
        } else if (cardId.length() != 18) {
            UiUtils.showToast(this, "身份证号有误，请重新填写");
        } else if (cardId.length() == 18 && IdCardUtils.getAge(cardId) == -1) {
            UiUtils.showToast(this, "身份证号有误，请重新填写");
        } else if (TextUtils.isEmpty(activationCode)) {
            UiUtils.showToast(this, "请填写健康云认证码");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Sends the values captured by the last validateForm call; the inputs are not re-read here, so
     * editing after validation has no effect on this request.
     */
    private void submitAuth() {
        UserManager.getInstance().signVerification(realName, phoneNumber, cardId, activationCode, new RequestCallback<String>() {

            @Override
            public void onError(Exception e) {
                super.onError(e);

            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                ActionTracker.logRealname("2");
                UserManager.getInstance().updateIdentity(cardId, realName, phoneNumber);
                VerificationEvent verificationEvent = new VerificationEvent(true);
                EventBus.getDefault().post(verificationEvent);
                startActivity(new Intent(AuthCommunityActivity.this, AuthComResultActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        authDescView.setText(getString(R.string.auth_desc, getString(R.string.app_name)));
        // Every field gets the same listener: the hint is cleared while the field has focus and
        // set to the required-field text once focus leaves.
        EditText[] editTexts = {realNameInput, phoneNumberInput, cardIdInput, activationCodeInput};
        for (int i=0; i < editTexts.length; i++) {
            editTexts[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        ((TextView)v).setHint("必填");
                    } else {
                        ((TextView)v).setHint("");
                    }
                }
            });
        }
    }

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById lookups below, or they would all return
        // null.
        setContentView(R.layout.activity_auth_community);
        ActionTracker.logPage("page_smrz_jkyrzm_jkyrzm");
        titleBar.setTitle("健康云认证码");
        realNameInput = (EditText) findViewById(R.id.et_real_name);
        phoneNumberInput = (EditText) findViewById(R.id.et_phone_number);
        cardIdInput = (EditText) findViewById(R.id.et_cardID);
        activationCodeInput = (EditText) findViewById(R.id.et_activation_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        authDescView = (TextView) findViewById(R.id.tv_auth_desc);
        fromSource = getIntent().getStringExtra("from");
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Both analytics events are recorded only when validation passes, immediately
                // before the request is sent.
                if (validateForm()) {
                    ActionTracker.logClick("page_smrz_jkyrzm_jkyrzm", "button_tjhs");
                    StatService.trackCustomKVEvent(this, "JkyMySubmitVerification", null);
                    submitAuth();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This click event is logged on every destroy, including when onSuccess finishes the
        // screen after a successful submit.
        ActionTracker.logClick("page_smrz_jkyrzm_jkyrzm", "button_fh");
    }
}
