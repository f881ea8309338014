/*
 * Runs mobile-number real-name verification. It shows the current user's mobile number, collects a
 * name and ID number, and asks the server whether that ID is already verified. It starts
 * DYRZSDK.mobileAuth only when the answer is "false". dyrzResultCallBack handles auth type 1: on
 * code "0" it saves the token as a "mobile" certificate, marks the user verified with "4", posts a
 * CAfaceSuccessEvent and closes the screen. The submit button is made unclickable while a check or
 * verification is in progress, and is re-enabled on each failure path and when the certificate
 * request finishes.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.garlator.dyrz.DYRZResult;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.api.VerificationApi;
import com.belvalin.hs.healthcloud.patient.entity.event.CAfaceSuccessEvent;

public class AuthMobileActivity extends BaseActivity implements View.OnClickListener, DYRZResult {
    private TextView mobileView;
    private EditText realNameInput;
    private EditText idCardInput;
    private Button submitButton;
    private String mobile;
    private String realName;
    private String idCard;
    private String appId;
    private String priKey;
    private String timestamp;
    /**
     * Starts at 1 and is replaced by the CA_BUILD_TYPE meta-data value in initData; a missing key
     * makes Bundle.getInt return 0.
     */
    private Integer buildType = 1;
    private VerificationApi authService;

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("实名认证");
        // The number shown here is the one later read back from this view in onClick and passed to
        // mobileAuth.
        mobileView.setText(UserManager.getInstance().getCurrentUser().mobile);
        authService = new VerificationApi();
        try {
            // Credentials and the timestamp come from the manifest meta-data once per screen. An
            // exception is only printed, leaving appId and priKey null.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appId = appInfo.metaData.getString("CA_APP_ID");
            priKey = appInfo.metaData.getString("CA_PRI_KEY");
            timestamp = String.valueOf(System.currentTimeMillis());
            buildType = appInfo.metaData.getInt("CA_BUILD_TYPE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dyrzResultCallBack(DYRZResultBean dyrzResultBean) {
        String msg = "code: " + dyrzResultBean.getCode() + "\r\n";
        msg += "msg: " + dyrzResultBean.getMsg() + "\r\n";

        String type;
        // Only auth type 1 acts. Unlike the face screen, this one does not finish on every result;
        // it finishes only inside the certificate success callback, so a failure leaves the form
        // open for another try.
        switch (dyrzResultBean.getAuthType()) {
            case 0:
                type = "多源认证";
                break;
            case 1:
                type = "手机号认证";
                // The break right after starting saveCertificate skips the re-enable below, so the
                // button stays disabled until that request's onFinish.
                if ("0".equals(dyrzResultBean.getCode())) {
                    authService.saveCertificate("mobile", dyrzResultBean.getToken(), new RequestCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(Object response) {
                            super.onSuccess(response);
                            // Marks the user as verified locally, then passes a CAfaceSuccessEvent
                            // on the EventBus before closing.
                            UserManager.getInstance().updateVerifiedStatus(true,"4");
                            EventBus.getDefault().post(new CAfaceSuccessEvent());
                            UiUtils.showToast(AuthMobileActivity.this,"认证通过");
                            finish();
                        }

                        @Override
                        public void onFinish() {
                            // Re-enables submit once the certificate request ends, whatever its
                            // outcome.
                            submitButton.setClickable(true);
                            super.onFinish();
                        }
                    });
                    break;
                } else if (dyrzResultBean != null && !TextUtils.isEmpty(dyrzResultBean.getMsg())) {
                    UiUtils.showToast(this, dyrzResultBean.getMsg());
                } else {
                    UiUtils.showToast(this, "认证失败");
                }
                // The failure paths start no request, so the button is re-enabled immediately.
                submitButton.setClickable(true);

                break;
            case 2:
                type = "银行卡认证";
                break;
            case 3:
                type = "人脸识别认证";
                break;
            case 4:
                type = "支付宝认证";
                break;
            case 6:
                type = "EID认证";
                break;
            default:
                type = "其它";
                break;
        }
        msg += "type: " + type + "\r\n";
        msg += "token: " + dyrzResultBean.getToken();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_auth_mobile);
        mobileView = (TextView) findViewById(R.id.txt_mobile);
        realNameInput = (EditText) findViewById(R.id.et_realname);
        idCardInput = (EditText) findViewById(R.id.et_idCard);
        submitButton = (Button) findViewById(R.id.btnConfrim_submit);
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfrim_submit:
                //输入调用
                realName = realNameInput.getText().toString();
                idCard = idCardInput.getText().toString();
                mobile = mobileView.getText().toString();
                if (TextUtils.isEmpty(realName)) {
                    UiUtils.showToast(this, "姓名不能为空");
                    break;
                }
                if (TextUtils.isEmpty(idCard)) {
                    UiUtils.showToast(this, "身份证号码不能为空");
                    break;
                }
                if (!IdCardUtil.isValid(idCard.toUpperCase())) {
                    UiUtils.showToast(this, "身份证号码格式不正确");
                    break;
                }
                // Disabled before the server check to block repeated submissions. The "false"
                // branch leaves it disabled until dyrzResultCallBack or the certificate request
                // re-enables it.
                submitButton.setClickable(false);
                authService.checkVerified(idCard, new RequestCallback<Boolean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        UiUtils.showLoadingDialog(AuthMobileActivity.this, "加载中");
                    }

                    @Override
                    public void onSuccess(Boolean response) {
                        super.onSuccess(response);
                    }

                    @Override
                    public void onResponse(BaseResponse d) {
                        super.onResponse(d);
                        // An empty result or "true" ends the flow with the server's message and
                        // re-enables submit; "false" hands off to the SDK, with this activity as
                        // the result listener.
                        if (TextUtils.isEmpty(d.data)) {
                            UiUtils.showToast(AuthMobileActivity.this, d.msg);
                            submitButton.setClickable(true);
                        } else if ("true".equals(d.data)) {
                            UiUtils.showToast(AuthMobileActivity.this, d.msg);
                            submitButton.setClickable(true);
                        } else if ("false".equals(d.data)) {
                            DYRZSDK.getInstance(appId, priKey, buildType).mobileAuth(AuthMobileActivity.this, realName, idCard, mobile,timestamp, AuthMobileActivity.this);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        // A network error also ends the flow, so submit is re-enabled here.
                        submitButton.setClickable(true);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the loading dialog opened in onStart after the check completes.
                        UiUtils.dismissLoadingDialog(AuthMobileActivity.this);
                    }
                });
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
