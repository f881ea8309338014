/*
 * Runs face-based real-name verification. The user enters a name and ID number, and the server is
 * first asked whether that ID is already verified. Only when it answers "false" is
 * DYRZSDK.faceAuth started, using credentials read from the app's manifest meta-data. The SDK
 * reports back through dyrzResultCallBack. For auth type 3 with code "0", its token is stored on
 * the server through saveCertificate("face", ...), after which the user is marked verified with
 * "3" and a CAfaceSuccessEvent is posted. initViews also requests camera permission through
 * PermissionHelper.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

import com.garlator.dyrz.DYRZResult;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.Permission;
import com.belvalin.hs.healthcloud.common.util.PermissionHelper;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.api.VerificationApi;
import com.belvalin.hs.healthcloud.patient.entity.event.CAfaceSuccessEvent;

public class AuthFaceIdcardActivity extends BaseActivity implements View.OnClickListener, DYRZResult {
    private EditText realNameInput;
    private EditText idCardInput;
    private Button submitButton;
    private String realName;
    private String idCard;
    private String appId;
    private String priKey;
    private String timestamp;
    /**
     * Starts at 1 and is replaced by the CA_BUILD_TYPE meta-data value in initData.
     */
    private Integer buildType = 1;
    private VerificationApi authService;

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("实名认证");
        // onClick and dyrzResultCallBack both use authService, so initData must have run before
        // either.
        authService = new VerificationApi();
        try {
            // If metaData exists but lacks CA_BUILD_TYPE, Bundle.getInt returns 0 and overwrites
            // the default 1. Any exception, such as a null metaData, is only printed, leaving
            // appId and priKey null.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appId = appInfo.metaData.getString("CA_APP_ID");
            priKey = appInfo.metaData.getString("CA_PRI_KEY");
            // The timestamp is taken once here and reused for every faceAuth call made from this
            // screen.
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
        // Only auth type 3 leads to any action; every other type just picks a label for the
        // summary text.
        switch (dyrzResultBean.getAuthType()) {
            case 0:
                type = "多源认证";
                break;
            case 1:
                type = "手机号认证";
                break;
            case 2:
                type = "银行卡认证";
                break;
            case 3:
                type = "人脸识别认证";
                // Code "0" is the success case here. saveCertificate is asynchronous while
                // finish() below runs at once, so the status update, event and toast in its
                // callback happen after this screen has started closing.
                if ("0".equals(dyrzResultBean.getCode())) {
                    authService.saveCertificate("face", dyrzResultBean.getToken(), new RequestCallback() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(Object response) {
                                super.onSuccess(response);
                                // Marks the user as verified locally, then passes a
                                // CAfaceSuccessEvent on the EventBus.
                                UserManager.getInstance().updateVerifiedStatus(true, "3");
                                EventBus.getDefault().post(new CAfaceSuccessEvent());
                                UiUtils.showToast(AuthFaceIdcardActivity.this,"认证通过");
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });

                } else if (dyrzResultBean != null && !TextUtils.isEmpty(dyrzResultBean.getMsg())) {
                    UiUtils.showToast(this, dyrzResultBean.getMsg());
                } else {
                    UiUtils.showToast(this, "认证失败");
                }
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
        // finish() runs for every auth type and result, so the screen closes whether or not
        // verification succeeded.
        finish();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_authface_idcard);
        realNameInput = (EditText) findViewById(R.id.et_realname);
        idCardInput = (EditText) findViewById(R.id.et_idCard);
        submitButton = (Button) findViewById(R.id.btnConfrim_submit);
        submitButton.setOnClickListener(this);
        // The camera is needed by the face SDK, so permission is requested as soon as the views
        // are built, before any submit.
        permissionHelper = PermissionHelper.getInstance(this);
        boolean cameraPermissionGranted = permissionHelper.request(Permission.CAMERA, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied() {
            }
        });
        if (cameraPermissionGranted) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfrim_submit:
                //输入调用
                realName = realNameInput.getText().toString();
                idCard = idCardInput.getText().toString();
                if (TextUtils.isEmpty(realName)) {
                    UiUtils.showToast(this, "姓名不能为空");
                    break;
                }
                if (TextUtils.isEmpty(idCard)) {
                    UiUtils.showToast(this, "身份证号码不能为空");
                    break;
                }
                // The format check runs on an upper-cased copy, so a lower-case final x passes.
                // The unchanged idCard is what gets sent to the server and the SDK.
                if (!IdCardUtil.isValid(idCard.toUpperCase())) {
                    UiUtils.showToast(this, "身份证号码格式不正确");
                    break;
                }
                // The answer is read in onResponse from the raw d.data string. Empty or "true"
                // only shows the server message, and "false" starts face authentication. The
                // loading dialog opened in onStart is closed in onFinish.
                authService.checkVerified(idCard, new RequestCallback<Boolean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        UiUtils.showLoadingDialog(AuthFaceIdcardActivity.this, "加载中");
                    }

                    @Override
                    public void onSuccess(Boolean response) {
                        super.onSuccess(response);
                    }

                    @Override
                    public void onResponse(BaseResponse d) {
                        super.onResponse(d);
                        if (TextUtils.isEmpty(d.data)) {
                            UiUtils.showToast(AuthFaceIdcardActivity.this, d.msg);
                        } else if ("true".equals(d.data)) {
                            UiUtils.showToast(AuthFaceIdcardActivity.this, d.msg);
                        } else if ("false".equals(d.data)) {
                            // This activity is passed as both the context and the DYRZResult
                            // listener, so the SDK's result arrives in dyrzResultCallBack above.
                            DYRZSDK.getInstance(appId, priKey, buildType).faceAuth(AuthFaceIdcardActivity.this, realName, idCard, timestamp, AuthFaceIdcardActivity.this);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        UiUtils.dismissLoadingDialog(AuthFaceIdcardActivity.this);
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
