/*
 * Works as a routing screen with no views of its own. It checks the logged-in user's real-name
 * status, then opens either the special-service screen or the family-doctor profile with the
 * result passed as extra_auth. The screen closes itself as soon as the check ends, whether it
 * succeeded or failed.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import android.content.Intent;
import android.os.Bundle;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.api.VerificationApi;
import com.belvalin.hs.healthcloud.patient.entity.AuthStatus;
import com.belvalin.hs.healthcloud.patient.module.home.SpecialServiceMiddleActivity;

public class FamilyDoctorJudgeActivity extends BaseActivity {

    private String judgeTitle;
    /**
     * 1 routes to SpecialServiceMiddleActivity; any other value, including the default 0, opens
     * DoctorDetailActivity in family-doctor mode.
     */
    private int serviceType;

    @Override
    protected void initData(Bundle bundle) {
        judgeTitle = getIntent().getStringExtra("title");
        serviceType = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean isNavigationEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void checkAuthAndOpen() {
        new VerificationApi().submitVerification(UserManager.getInstance().getCurrentUser().uid, null, new RequestCallback<AuthStatus>() {

            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(FamilyDoctorJudgeActivity.this, "加载中");
            }

            @Override
            public void onSuccess(AuthStatus model) {
                super.onSuccess(model);
                if (model != null) {
                    // Either of the two auth checks counts as verified, and only a positive result
                    // is written back to UserManager.
                    boolean isAuthed = model.isShiMinYunAuth() || model.isAuthCode2Auth();
                    if (isAuthed) {
                        UserManager.getInstance().updateVerifiedStatus(true, model.identifytype);
                    }
                    if (serviceType == 1) {
                        startActivity(new Intent(FamilyDoctorJudgeActivity.this,
                                SpecialServiceMiddleActivity.class).putExtra("title", judgeTitle).putExtra("extra_auth", isAuthed));
                    } else {
                        startActivity(new Intent(FamilyDoctorJudgeActivity.this,
                                DoctorDetailActivity.class).putExtra("is_my_family_doctor", true).putExtra("extra_auth", isAuthed));
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(FamilyDoctorJudgeActivity.this);
                // Finishing here closes this screen after success and failure alike.
                finish();
            }

            @Override
            public boolean isFailed() {
                return !success;
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged-out user is sent to login, and the screen closes without any request.
        if (!UserManager.getInstance().isLoggedIn()) {
            goToLogin();
            finish();
        } else {
            checkAuthAndOpen();
        }
    }
}
