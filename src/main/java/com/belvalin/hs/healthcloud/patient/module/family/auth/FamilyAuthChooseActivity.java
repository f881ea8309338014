/*
 * A routing screen with no content of its own: it fetches the verification status of the member
 * named in the "member_id" extra and forwards to the matching screen. The "member_type" extra
 * picks the child or adult version of that screen. There is no toolbar, no drawer, an empty
 * initView and no enter animation, so the user only sees a loading dialog. An empty member_id
 * means no request is made and the screen stays open.
 */
package com.belvalin.hs.healthcloud.patient.module.family.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.api.VerificationApi;
import com.belvalin.hs.healthcloud.patient.entity.AuthStatus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FamilyAuthChooseActivity extends BaseActivity {

    private VerificationApi verificationApi;
    private String memberId;
    /**
     * 1 selects the child screens and 2 the adult ones. The default 0 matches neither, so nothing
     * is started.
     */
    private int memberType;

    @Override
    protected void initData(Bundle savedInstanceState) {
        memberId = getIntent().getStringExtra("member_id");
        /*memberType为1是儿童，2是成年*/
        memberType = getIntent().getIntExtra("member_type", 0);
        verificationApi = new VerificationApi();
        if (!TextUtils.isEmpty(memberId)) {
            loadAuthStatus();
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animations make the hop to the next screen look instant.
        overridePendingTransition(0, 0);
    }

    /*判断家庭成员的认证状况，并跳转到对应的认证界面*/
    private void loadAuthStatus() {
        // The second argument is null; the response arrives as an AuthStatus.
        verificationApi.submitVerification(memberId, null, new RequestCallback<AuthStatus>() {

            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(FamilyAuthChooseActivity.this, "加载中");
            }

            @Override
            public void onSuccess(AuthStatus authStatus) {
                super.onSuccess(authStatus);
                if (null != authStatus) {
                    // Not yet verified: a null success value opens the blank form for the member's
                    // type, and a non-null one opens the audit result screen.
                    if (authStatus.isNotAuth()) {
                        if (authStatus.success == null) {
                            if (1 == memberType) {
                                startActivity(new Intent(FamilyAuthChooseActivity.this, Auth4ChildActivity.class).putExtra("member_id", memberId));
                                // Here finish is called inside each type branch, so an unknown
                                // type leaves this screen open.
                                finish();
                            } else if (2 == memberType) {
                                startActivity(new Intent(FamilyAuthChooseActivity.this, FamilyAuthenticationActivity.class).putExtra("member_id", memberId));
                                finish();
                            }
                        } else {
                            if (1 == memberType) {
                                startActivity(new Intent(FamilyAuthChooseActivity.this, FamilyMembersAuditResuleActivity.class).putExtra("auth_info", authStatus).putExtra("is_child", true));
                            } else if (2 == memberType) {
                                startActivity(new Intent(FamilyAuthChooseActivity.this, FamilyMembersAuditResuleActivity.class).putExtra("auth_info", authStatus).putExtra("is_child", false));
                            }
                            // Called whatever the type, so with type 0 this screen closes without
                            // opening another.
                            finish();
                        }
                    } else if (authStatus.isShiMinYunAuth()) {
                        if (1 == memberType) {
                            startActivity(new Intent(FamilyAuthChooseActivity.this, FamilyMembersAuditResuleActivity.class).putExtra("auth_info", authStatus).putExtra("is_child", true));
                        } else if (2 == memberType) {
                            startActivity(new Intent(FamilyAuthChooseActivity.this, FamilyMembersAuditResuleActivity.class).putExtra("auth_info", authStatus).putExtra("is_child", false));
                        }
                        finish();
                    }
                } else {
                    UiUtils.showToast(FamilyAuthChooseActivity.this, "服务器返回结果为空");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the shared dialog opened in onStart, whatever the outcome.
                UiUtils.dismissLoadingDialog(FamilyAuthChooseActivity.this);
            }
        });
    }

}
