/*
 * Stores the caller's identity fields and callback, then opens AuthApplyInfoActivity with the user
 * id, ID card, mobile, name, token and login type as extras. It then finishes the calling
 * activity, so this object returns nothing itself.
 */
package com.belvalin.passport.sdk.certification;

import android.app.Activity;
import android.content.Intent;

import com.belvalin.passport.sdk.activity.AuthApplyInfoActivity;
import com.belvalin.passport.sdk.auth.CertificationCallBack;

public class IdPhotoCertification {

     private String  idCard,  realName, userId;

    private Activity activity;
    private String cloudOauthToken;
    private int loginType;
    private final int REQUEST_CODE_PHOTO = 100;

    /**
     * Static, so it outlives this instance once the calling activity is finished; each start call
     * replaces it.
     */
    public static CertificationCallBack certificationCallBack;

    public String wdCertificationResult;
    public static final Object mLock = new Object();

    public IdPhotoCertification(final Activity activity, String cloudOauthToken)

    {
        this.activity = activity;
        this.cloudOauthToken = cloudOauthToken;

    }

    public void start(int loginType, String userId, String realName, String mobile, String idCard,CertificationCallBack certificationCallBack) {

        this.userId = userId;
        this.idCard = idCard;
        this.realName = realName;
        this.loginType = loginType;
        IdPhotoCertification.certificationCallBack = certificationCallBack;

        Intent intent = new Intent(activity, AuthApplyInfoActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("idcard", idCard);
        intent.putExtra("mobile", mobile);
        intent.putExtra("realname", realName);
        intent.putExtra("cloudOauthToken", cloudOauthToken);
        // loginType is sent as an int extra, unlike the other values, which are strings.
        intent.putExtra("loginType", loginType);
        activity.startActivity(intent);
        // Called after startActivity so the caller leaves the back stack and the new screen stays
        // on top.
        activity.finish();

    }

}
