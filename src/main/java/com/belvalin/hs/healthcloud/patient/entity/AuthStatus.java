/*
 * Holds a real-name verification record plus helpers that read it. verify holds one of the
 * verify_* codes. pushType tells whether the record concerns the current user, another person or a
 * child. identifytype names the verification channel. getAuthStatus builds a new display copy
 * either from a given record or, when none is given, from the current user in UserManager; it
 * masks the name and ID number and takes the under-review text from a string resource.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;

import java.io.Serializable;

public class AuthStatus implements Serializable {

    public Boolean success;
    public String msg;
    public String status;
    public Boolean can_submit;
    public String name;
    public String idcard;
    public String uid;
    public String pushType;
    public String identifytype;

    /**
     * 实名认证 -1去实名认证验证 0实名认证成功 1实名认证失败 2实名认证信息审核中
     */
    public int verify = -1;
    /**
     * These are the values for verify, matching the codes listed on that field.
     */
    public static int verify_success = 0;
    public static int verify_fail = 1;
    public static int verify_checking = 2;
    public static int verify_to_verify = -1;

    /**
     * Codes for pushType. Default and self both count as the current user in isCurrentUser.
     */
    private static final String PUSH_TYPE_DEFAULT = "0";
    private static final String PUSH_TYPE_SELF = "1";
    private static final String PUSH_TYPE_OTHER = "2";
    private static final String PUSH_TYPE_CHILD = "3";

    // 没有进行认证
    private static final String IDENTIFYTYPE_NOT = "0";
    // 是市民云实名认证
    private static final String IDENTIFYTYPE_SHIMINYUN = "1";
    // 是authCode2实名认证
    private static final String IDENTIFYTYPE_AUTH_CODE = "2";
    // 是心健康认证
    private static final String IDENTIFYTYPE_AUTH_CA_CODE = "3";

    /**
     * Fills the template's first %s with the child wording when pushType is the child code, and
     * with the general wording otherwise, including when pushType is null.
     */
    private String stringReplace(String pushType, String string) {
        if (PUSH_TYPE_CHILD.equals(pushType))
            return String.format(string, "儿童实名认证");
        return String.format(string, "实名认证");

    }

    public boolean isShiMinYunAuth() {
        return IDENTIFYTYPE_SHIMINYUN.equals(identifytype);
    }

    public boolean isAuthCode2Auth() {
        return IDENTIFYTYPE_AUTH_CODE.equals(identifytype);
    }

    public boolean isCaFaceAuth() {
        return IDENTIFYTYPE_AUTH_CA_CODE.equals(identifytype);

    }

    public boolean isNotAuth() {

        return IDENTIFYTYPE_NOT.equals(identifytype);

    }

    /**
     * 获取实名认证
     */
    public AuthStatus getAuthStatus(int verify) {
        // Passes an empty name and ID card. A checking result built through this overload
        // therefore masks empty strings.
        return getAuthStatus(verify, "", "", null);
    }

    public AuthStatus getAuthStatus(int verify, AuthStatus authStatus) {
        return getAuthStatus(verify, "", "", authStatus);
    }

    /**
     * 获取实名认证
     */
    public AuthStatus getAuthStatus(int verify, String name, String idcard) {
        return getAuthStatus(verify, name, idcard, null);
    }

    /**
     * 获取实名认证
     */
    public AuthStatus getAuthStatus(int verify, String name, String idcard, AuthStatus authStatus) {
        // There are four cases. With a given record, its fields are copied and the name and ID
        // card are masked; msg is replaced by the review text only when verify is checking.
        // Without a record, success (0) takes the uid, name and ID card from the current user.
        // Checking (2) takes the uid from the current user but the name and ID card from the
        // arguments. Any other code, such as -1 or 1, yields a result with only verify and
        // pushType set.
        AuthStatus result = new AuthStatus();
        if (authStatus != null) {
            result.uid = authStatus.uid;
            result.success = authStatus.success;
            result.can_submit = authStatus.can_submit;
            if (verify == verify_checking) {
                //设置审核中的说明文字
                result.msg = stringReplace(authStatus.pushType, BaseApp.getApp().getString(R.string.auth_explain));
            } else {
                result.msg = authStatus.msg;
            }
            result.status = authStatus.status;
            result.name = IdCardUtils.maskName(authStatus.name);
            result.idcard = IdCardUtils.maskIdCard(authStatus.idcard);
            result.verify = verify;
            result.pushType = authStatus.pushType;
            result.identifytype = authStatus.identifytype;
        } else if (verify == verify_success) {
            result.uid = UserManager.getInstance().getCurrentUser().uid;
            result.success = true;
            result.status = "已通过";
            result.name = IdCardUtils.maskName(UserManager.getInstance().getCurrentUser().name);
            result.idcard = IdCardUtils.maskIdCard(UserManager.getInstance().getCurrentUser().idcard);
            result.pushType = PUSH_TYPE_SELF;
            result.verify = verify;
        } else if (verify == verify_checking) {
            result.uid = UserManager.getInstance().getCurrentUser().uid;
            result.status = "审核中";
            result.success = false;
            result.can_submit = false;
            result.msg = stringReplace(PUSH_TYPE_SELF, BaseApp.getApp().getString(R.string.auth_explain));
            result.verify = verify;
            result.pushType = PUSH_TYPE_SELF;
            result.name = IdCardUtils.maskName(name);
            result.idcard = IdCardUtils.maskIdCard(idcard);
        } else {
            result.verify = verify;
            result.pushType = PUSH_TYPE_SELF;
        }
        return result;
    }

    public boolean isCurrentUser() {
        // pushType must be non-null here, because equals is called on it. A record copied in
        // getAuthStatus keeps whatever pushType its source had, which may be null.
        return pushType.equals(PUSH_TYPE_SELF) || pushType.equals(PUSH_TYPE_DEFAULT);
    }

    public boolean isChild() {
        return pushType.equals(PUSH_TYPE_CHILD);
    }

    public boolean isOtherUser() {
        return pushType.equals(PUSH_TYPE_OTHER);
    }

}
