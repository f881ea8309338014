/*
 * Decides where to send the user for real-name verification, then closes itself without showing
 * its own views. initData reads the uid, the type (defaulting to "0") and the re-auth flag. When
 * re-auth is set, it opens AuthWaysActivity directly; otherwise loadAuthStatus asks
 * VerificationApi for the user's status. A result that has an identifytype is tagged with the type
 * and passed to routeByAuthStatus. That method picks AuthWaysActivity, AuthResultActivity or,
 * through showResultPage, the family audit page, and may refresh the stored user's verified state.
 * When the request finishes, the loading dialog is dismissed and the activity closes, whatever the
 * outcome.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.api.VerificationApi;
import com.belvalin.hs.healthcloud.patient.entity.AuthStatus;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.module.family.auth.FamilyMembersAuditResuleActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 实名式认证选择页面
 */
public class AuthChooseActivity extends BaseActivity {

    private VerificationApi authService;
    /**
     * Intent extra key. When it is true, the status request is skipped and the user goes straight
     * to choosing a verification way.
     */
    public static String RE_AUTH_EXTRA = "is_re_auth";

    private boolean reAuth;

    /**
     * Holds the entity last built by getAuthStatus and passed to AuthResultActivity.
     */
    AuthStatus currentStatus;
    /**
     * Created empty in initData and used only to call getAuthStatus, which builds the entities for
     * the result page.
     */
    private AuthStatus authStatus;

    private String userId;
    private String authType;


    private void loadAuthStatus(int sign) {
        // Sends the uid from the launching intent with a null second argument.
        authService.submitVerification(userId, null, new RequestCallback<AuthStatus>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(AuthChooseActivity.this, "加载中");
            }

            @Override
            public void onSuccess(AuthStatus result) {
                super.onSuccess(result);
                // A null result or a missing identifytype routes nowhere. The toast is shown and
                // onFinish still closes the page.
                if (result != null && result.identifytype != null) {
                    // Carries the launching intent's type onto the entity that is forwarded to the
                    // result pages.
                    result.pushType = authType;
                    routeByAuthStatus(result);
                } else {
                    UiUtils.showToast(AuthChooseActivity.this, "返回结果为空，请找服务器");
                    LogUtils.log("返回结果为空，请找服务器");
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                Map<String, String> properties = new HashMap<>();
                // On a request error, only a tracking event with state "99" is logged. No page is
                // opened before onFinish closes this one.
                properties.put("state", "99");
                ActionTracker.logPage("page_smrz_smyrz_smrzjg", properties);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(AuthChooseActivity.this);
                // Closing here, after the request ends, leaves only the page started by onSuccess,
                // if any.
                finish();
            }
        });
    }

    /**
     * In the not-authenticated or auth-code group, a null success value leads to the ways page. A
     * success value with can_submit gives a fail result, and one without it gives a checking
     * result. Shi-min-yun or CA-face statuses give a success result, and any other status opens
     * nothing.
     */
    private void routeByAuthStatus(AuthStatus authStatus) {
        if (authStatus.isNotAuth() || authStatus.isAuthCode2Auth()) {
            if (authStatus.success == null) {
                startActivity(new Intent(this, AuthWaysActivity.class));
                // An auth-code status also marks the stored user as verified, with the returned
                // identifytype.
                if (authStatus.isAuthCode2Auth()){
                    updateUserAuthState(true, authStatus.identifytype);
                }
            } else if (authStatus.can_submit){
                showResultPage(authStatus, AuthStatus.verify_fail);
            } else {
                currentStatus = this.authStatus.getAuthStatus(AuthStatus.verify_checking, authStatus);
                startActivity(new Intent(AuthChooseActivity.this, AuthResultActivity.class)
                        .putExtra(AuthResultActivity.authEntityExtra, currentStatus));
            }
        } else if (authStatus.isShiMinYunAuth() || authStatus.isCaFaceAuth()) {
            showResultPage(authStatus, AuthStatus.verify_success);
            // Only a status for the current user updates the locally stored verification state.
            if (authStatus.isCurrentUser()){
                updateUserAuthState(true, authStatus.identifytype);
            }
        }
    }

    /**
     * verifyState receives whichever state the caller passes, including
     * verify_fail. Children and other users go to the family audit page, told apart by is_child.
     * All remaining cases go to AuthResultActivity.
     */
    private void showResultPage(AuthStatus authStatus, int verifyState) {
        if (authStatus.isChild()) {
            Intent intent = new Intent(AuthChooseActivity.this, FamilyMembersAuditResuleActivity.class);
            intent.putExtra("auth_info", authStatus);
            intent.putExtra("is_child", true);
            startActivity(intent);
        } else if (authStatus.isOtherUser()) {
            Intent intent = new Intent(AuthChooseActivity.this, FamilyMembersAuditResuleActivity.class);
            intent.putExtra("auth_info", authStatus);
            intent.putExtra("is_child", false);
            startActivity(intent);
        } else if (authStatus.isCurrentUser()) {
            // AuthResultActivity receives the entity that getAuthStatus builds from verifyState
            // and the server status, not the server status itself.
            currentStatus = this.authStatus.getAuthStatus(verifyState, authStatus);
            startActivity(new Intent(AuthChooseActivity.this, AuthResultActivity.class)
                    .putExtra(AuthResultActivity.authEntityExtra, currentStatus));
        } else {
            currentStatus = this.authStatus.getAuthStatus(verifyState, authStatus);
            startActivity(new Intent(AuthChooseActivity.this, AuthResultActivity.class)
                    .putExtra(AuthResultActivity.authEntityExtra, currentStatus));
        }
    }

    /**
     * Updates the verified flag in UserManager, then refetches user info. Errors from that fetch
     * are not shown, because shouldShowError returns false.
     */
    private void updateUserAuthState(boolean verifyPass, String type) {
        UserManager.getInstance().updateVerifiedStatus(verifyPass, type);
        UserManager.getInstance().fetchUserInfo(new RequestCallback<User>() {
            @Override
            public boolean shouldShowError() {
                return false;
            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no transition animation and no title or status bar, the user does not see this
        // routing page open.
        overridePendingTransition(0,0);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        authStatus = new AuthStatus();

        authService = new VerificationApi();

        reAuth = getIntent().getBooleanExtra(RE_AUTH_EXTRA, false);

        userId = getIntent().getStringExtra("uid");
        authType = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(authType)) {
            authType = "0";
        }
        // Re-auth skips the status request. The activity finishes right after starting the ways
        // page.
        if (reAuth) {
            startActivity(new Intent(this, AuthWaysActivity.class));
            finish();

        } else {
            loadAuthStatus(7);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy's font handling applies to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean hasStatusBar() {
        return false;
    }

}
