/*
 * Keeps the app's single user session and sends every user-service request, through one lazily
 * created instance. The current user is cached in memory, loaded from UserStore on demand, and
 * after a successful call it is changed, written back to UserStore and announced with an EventBus
 * event. Every login path (password, fast, register, third-party, "e_shimin") sets loginType
 * before its request and finishes in LoginCallback, which logs the login and saves the returned
 * user as the session. Profile updates go through UserCallback, which merges the response into the
 * cached user before the caller's onSuccess runs. logout and clearSession drop the session and
 * fall back to a guest token from loginAsGuest.
 */
package com.belvalin.hs.healthcloud.patient.api;

import android.os.Handler;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.CacheUtil;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.component.push.PushHelper;
import com.belvalin.hs.healthcloud.patient.entity.AuthStatus;
import com.belvalin.hs.healthcloud.patient.entity.LoginInfo;
import com.belvalin.hs.healthcloud.patient.entity.PensionServiceCompleteInfo;
import com.belvalin.hs.healthcloud.patient.entity.ShiminAuthInfo;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.VerificationEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.stat.CipherHelper;
import com.belvalin.hs.healthcloud.patient.stat.DiskStringCache;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class UserManager {

    /**
     * These are plain non-final ints. The aliases below copy their values when the class is
     * initialised, so changing ACTION_n later does not change any alias.
     */
    public static int ACTION_0 = 0;
    public static int ACTION_1 = 1;
    public static int ACTION_2 = 2;
    public static int ACTION_3 = 3;
    public static int ACTION_4 = 4;
    public static int ACTION_5 = 5;
    public static int ACTION_6 = 6;
    public static int ACTION_7 = 7;

    /**
     * The type of sendVerifyCode for each screen: 1 registers, 3 resets the password and 5 binds a
     * mobile (as RegisterWithPwdActivity and BindMobileActivity send them); login codes are taken
     * to be 0 and the old-mobile check of a mobile change 4.
     */
    public static int VERIFY_TYPE_LOGIN = ACTION_0;
    /**
     * Several aliases share a value: both login types are 0, and SMS_TYPE_PASSWORD and
     * VERIFY_TYPE_RESET_PWD are both 3, so the server cannot tell them apart.
     */
    public static int SMS_TYPE_LOGIN = ACTION_0;
    public static int SMS_TYPE_FIRST_LOGIN = ACTION_1;
    public static int VERIFY_TYPE_RESET_PWD = ACTION_3;
    public static int SMS_TYPE_PASSWORD = ACTION_3;
    public static int SMS_TYPE_MOBILE = ACTION_4;

    /**
     * Codes stored in loginType. LoginCallback.onSuccess compares loginType with these to pick the
     * platform label for ActionTracker: "jky", "qq", "wx", "wb" or "smy".
     */
    public static int PLATFORM_JKY = 0;
    public static int PLATFORM_QQ = 1;
    public static int PLATFORM_WECHAT = 2;
    public static int PLATFORM_WEIBO = 3;
    public static int PLATFORM_SMY = 4;

    /**
     * volatile is needed by the double-checked locking in getInstance, so that another thread
     * never reads a reference to a partly constructed manager.
     */
    private static volatile UserManager instance;

    /**
     * Shared by all requests except toggleFavorite, which builds its own HttpClient.
     */
    private HttpClient httpClient = new HttpClient();
    /**
     * Null means "not loaded yet". getCurrentUser fills it from UserStore on first use, and
     * clearSession and resetCurrentUser set it back to null to force a reload.
     */
    User currentUser;
    /**
     * Written by each login entry point before its request is sent, and read only later in
     * LoginCallback.onSuccess. Overlapping logins are therefore tagged with whichever platform was
     * set last.
     */
    public int loginType;

    private UserManager() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check, made while
     * holding the lock, stops two threads that both saw null from each creating an instance.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }


    /**
     * 注册用户
     *
     * @param user
     * @param callback
     */
    public void register(User user, final RequestCallback<User> callback) {
        // Registration counts as a "jky" login: the response is parsed as LoginInfo, and the
        // returned user becomes the saved session when its uid is non-empty.
        loginType = PLATFORM_JKY;
        httpClient.post("https://www.health-app.example/neohealthcloud-user/api/user/registe", user.buildRegistParams(), new LoginCallback(callback));
    }

    /**
     * 登陆
     *
     * @param user
     * @param callback
     */
    public void login(User user, final RequestCallback callback) {
        loginType = PLATFORM_JKY;
        // Password login with a GET to the token endpoint. The result follows the same
        // LoginCallback path as register.
        httpClient.get("https://www.health-app.example/neohealthcloud-user/api/token", user.buildLoginParams(), new LoginCallback(callback));
    }


    /**
     * 快速登录
     *
     * @param user
     * @param callback
     */
    public void fastLogin(User user, final RequestCallback callback) {
        loginType = PLATFORM_JKY;
        // Fast login differs from login only in the endpoint and in using buildFastLoginParams.
        httpClient.get("https://www.health-app.example/neohealthcloud-user/api/token/fast", user.buildFastLoginParams(), new LoginCallback(callback));
    }

    /**
     * 授权完成后登录
     */
    private void loginThirdParty(String platformName, String openId, String accessToken, LoginCallback callback) {
        // url stays empty for any name not matched below, and that empty url selects the failure
        // branch. In that case loginType keeps its previous value.
        String url = "";
        if (Wechat.NAME.equals(platformName)) {
            url = "https://www.health-app.example/neohealthcloud-user/api/token/thirdparty/wechat";
            loginType = PLATFORM_WECHAT;
        } else if (QQ.NAME.equals(platformName)) {
            url = "https://www.health-app.example/neohealthcloud-user/api/token/thirdparty/qq";
            loginType = PLATFORM_QQ;
        } else if (SinaWeibo.NAME.equals(platformName)) {
            url = "https://www.health-app.example/neohealthcloud-user/api/token/thirdparty/weibo";
            loginType = PLATFORM_WEIBO;
        } else if ("e_shimin".equals(platformName)) {
            url = "https://www.health-app.example/neohealthcloud-user/api/token/thirdparty/smy";
            loginType = PLATFORM_SMY;
        }
        // For an unsupported platform the caller gets the full onStart, onFailure and onFinish
        // sequence at once, with code -1000002, the same order a failed request would produce.
        if (TextUtils.isEmpty(url)) {
            callback.onStart();
            callback.onFailure(new ApiException(-1000002, "不支持的平台！"));
            callback.onFinish();
        } else {
            SignedWeatherRequest request = new SignedWeatherRequest();
            // When openId is empty, no id parameter is sent at all and only the access token
            // identifies the user.
            if (!TextUtils.isEmpty(openId)) {
                if ("e_shimin".equals(platformName))
                    request.addParam("username", openId);//市民云需要将openid改为username
                else
                    request.addParam("openid", openId);
            }
            request.addParam("token", accessToken);
            request.addParam("withAddress", "true");
            request.addParam("with_info", "true");
            httpClient.get(url, request, callback);
        }
    }


    /**
     * 获取短信验证码
     */
    public void sendVerifyCode(String mobile, int type, RequestCallback callback) {
        // type goes out as a decimal string; for example, SMS_TYPE_PASSWORD (3) is sent as "3".
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("mobile", mobile);
        request.addParam("type", "" + type);
        httpClient.get("https://www.health-app.example/neohealthcloud-user/api/user/code", request, callback);
    }

    /**
     * The check result reaches the caller unchanged; nothing in the local session changes here.
     */
    public void checkVerifyCode(String mobile, String verifyCode, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("mobile", mobile);
        request.addParam("verify_code", verifyCode);
        httpClient.get("https://www.health-app.example/neohealthcloud-user/api/user/code/check", request, callback);
    }

    /**
     * 修改用户手机
     */
    public void updateMobile(String old_verify_code, String new_mobile, String new_verify_code, final RequestCallback<User> callback) {
        // The uid comes from the cached session. old_verify_code is left out of the body when it
        // is empty, and the other three fields are always added.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("uid", getCurrentUser().uid);
        if (!TextUtils.isEmpty(old_verify_code))
            request.addBodyParam("old_verify_code", old_verify_code);
        request.addBodyParam("new_mobile", new_mobile);
        request.addBodyParam("new_verify_code", new_verify_code);
        httpClient.post("https://www.health-app.example/neohealthcloud-user/api/user/mobile/update", request, new UserCallback(callback) {

            // Only the mobile is copied from the response. UserCallback.notifyUser then persists
            // the whole cached user and posts UserUpdateEvent.
            @Override
            protected void onUser(User user) {
                getCurrentUser().mobile = user.mobile;
            }
        });
    }

    /**
     * 修改用户昵称
     */
    public void updateNickname(String nick_name, final RequestCallback<User> callback) {
        // Sends the uid and new nickname; on success only nick_name is copied back into the
        // session.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("uid", getCurrentUser().uid);
        request.addBodyParam("nick_name", nick_name);
        httpClient.post("https://www.health-app.example/neohealthcloud-user/api/user/nickname/update", request, new UserCallback(callback) {

            @Override
            protected void onUser(User user) {
                getCurrentUser().nick_name = user.nick_name;
            }
        });
    }

    /**
     * 修改用户头像
     */
    public void updateAvatar(String avatar, final RequestCallback<User> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("uid", getCurrentUser().uid);
        request.addBodyParam("avatar", avatar);
        httpClient.post("https://www.health-app.example/neohealthcloud-user/api/user/avatar/update", request, new UserCallback(callback) {

            @Override
            protected void onUser(User user) {
                getCurrentUser().avatar = user.avatar;
            }
        });
    }

    /**
     * 修改用户昵称和头像
     */
    public void updateNicknameAndAvatar(String avatar, String nick_name, final RequestCallback<User> callback) {
        // The avatar is optional and is left out when empty, while the nickname is always sent.
        // Both fields are copied back from the response.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("uid", getCurrentUser().uid);
        if (!TextUtils.isEmpty(avatar))
            request.addBodyParam("avatar", avatar);
        request.addBodyParam("nick_name", nick_name);
        // onStart is overridden with an empty body, so neither RequestCallback.onStart nor the
        // caller's onStart runs; onFinish, onSuccess and onFailure still reach the caller.
        httpClient.post("https://www.health-app.example/neohealthcloud-user/api/user/nicknameAndAvatar/update", request, new UserCallback(callback) {
            // 此请求不通知开始
            @Override
            public void onStart() {
            }

            @Override
            protected void onUser(User user) {
                getCurrentUser().avatar = user.avatar;
                getCurrentUser().nick_name = user.nick_name;
            }
        });
    }

    /**
     * Changes only the local copy, with no request: it stores idcard and name, marks the user
     * verified, persists the user and posts UserUpdateEvent.
     */
    public void updateIdentity(String idcard, String name, String identifytype) {
        getCurrentUser().idcard = idcard;
        getCurrentUser().verified = true;
        getCurrentUser().name = name;
        new UserStore().updateUser(getCurrentUser());
        EventBus.getDefault().post(new UserUpdateEvent());
    }


    /**
     * 修改用户基本情况
     *
     * @param user
     * @param callback
     */
    public void updateUserInfo(User user, final RequestCallback<User> callback) {
        // Gender and age are sent only while the cached user is unverified. Height, weight and
        // waist are sent whenever they are non-empty, so an all-empty form posts just the uid.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("uid", getCurrentUser().uid);
        if (!getCurrentUser().verified) {
            if (!TextUtils.isEmpty(user.gender))
                request.addBodyParam("gender", user.gender);
            if (!TextUtils.isEmpty(user.age))
                request.addBodyParam("age", user.age);
        }
        if (!TextUtils.isEmpty(user.height))
            request.addBodyParam("height", user.height);
        if (!TextUtils.isEmpty(user.weight))
            request.addBodyParam("weight", user.weight);
        if (!TextUtils.isEmpty(user.waist))
            request.addBodyParam("waist", user.waist);
        httpClient.post("https://www.health-app.example/neohealthcloud-user/api/user/userInfo/update", request, new UserCallback(callback) {
            // Merges only non-empty response fields. A response with height "" and weight "60"
            // keeps the old height and stores weight "60".
            @Override
            protected void onUser(User user) {
                if (!TextUtils.isEmpty(user.gender))
                    getCurrentUser().gender = user.gender;
                if (!TextUtils.isEmpty(user.age))
                    getCurrentUser().age = user.age;
                if (!TextUtils.isEmpty(user.height))
                    getCurrentUser().height = user.height;
                if (!TextUtils.isEmpty(user.weight))
                    getCurrentUser().weight = user.weight;
                if (!TextUtils.isEmpty(user.waist))
                    getCurrentUser().waist = user.waist;
            }
        });
    }

    /**
     * 绑定医保卡
     *
     * @param bind       true 使用.../bindMedicarecard 绑定，false 使用.../anoBindMedicarecard 绑定
     * @param uid
     * @param medicarecard
     * @param callback
     */
    public void bindMedicarecard(boolean bind, String uid, String medicarecard, RequestCallback callback) {
        // bind picks bindMedicarecard, and false picks anoBindMedicarecard. This request does not
        // change the cached user; updateMedicarecard records the card locally.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("uid", uid);
        request.addBodyParam("medicarecard", medicarecard);
        request.setUrl(bind ? "https://www.health-app.example/neohealthcloud-user/api/user/bindMedicarecard"
                : "https://www.health-app.example/neohealthcloud-user/api/user/anoBindMedicarecard");
        httpClient.post(request, callback);
    }

    /**
     * Local-only counterpart of bindMedicarecard: it sets the card, persists the user and posts
     * UserUpdateEvent.
     */
    public void updateMedicarecard(String medicarecard) {
        getCurrentUser().medicarecard = medicarecard;
        new UserStore().updateUser(getCurrentUser());
        EventBus.getDefault().post(new UserUpdateEvent());
    }

    /**
     * 实名信息
     *
     * @param name
     * @param idcard
     * @param photo
     * @param callback
     */
    public void submitVerification(String name, String idcard, String photo, final RequestCallback callback) {
        // Sent as body parameters together with the cached uid. The response goes to the caller
        // untouched, and the verified flag is refreshed only by fetchVerificationStatus.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("uid", getCurrentUser().uid);
        request.addBodyParam("name", name);
        request.addBodyParam("idcard", idcard);
        request.addBodyParam("photo", photo);
        httpClient.post("https://www.health-app.example/neohealthcloud-user/api/user/verification/submit", request, callback);
    }

    /**
     * 隐私合同
     *
     * @param name
     * @param mobile
     * @param idcard
     * @param code
     * @param callback
     */
    public void signVerification(String name, String mobile, String idcard, String code, final RequestCallback callback) {
        // Unlike submitVerification, these fields go as query parameters on a GET.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", getCurrentUser().uid);
        request.addParam("name", name);
        request.addParam("idcard", idcard);
        request.addParam("mobile", mobile);
        request.addParam("code", code);
        httpClient.get("https://www.health-app.example/neohealthcloud-user/api/user/verification/signing", request, callback);
    }

    /**
     * 查询-实名认证状态
     *
     * @param callback
     */
    public void fetchVerificationStatus(final RequestCallback callback) {
        // The wrapper turns off error display and passes on only onStart, onSuccess and onFinish
        // to a non-null caller; failures are not passed on.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", getCurrentUser().uid);
        httpClient.get("https://www.health-app.example/neohealthcloud-user/api/user/verification/submit/info", request, new RequestCallback<AuthStatus>() {

            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public boolean isShowError() {
                return false;
            }

            // The user counts as verified when either isShiMinYunAuth or isAuthCode2Auth is true.
            // For example, false and true gives verified = true.
            @Override
            public void onSuccess(AuthStatus data) {
                super.onSuccess(data);
                if (data != null) {
                    // updateVerifiedStatus persists the flag without posting UserUpdateEvent, so
                    // listeners hear about it through VerificationEvent, which carries the same
                    // boolean.
                    updateVerifiedStatus(data.isShiMinYunAuth() || data.isAuthCode2Auth(), data.identifytype);
                    EventBus.getDefault().post(new VerificationEvent((data.isShiMinYunAuth() || data.isAuthCode2Auth())));
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    // Copies this wrapper's resultCode onto the caller's callback before its
                    // onFinish, so the caller can read the outcome there even though it was not
                    // given onFailure.
                    callback.resultCode = resultCode;
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Sends only the cached uid and passes the raw response to the caller.
     */
    public void fetchQiniuToken(final RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", getCurrentUser().uid);
        httpClient.get("https://www.health-app.example/neohealthcloud-user/api/spec/common/getQiniuToken", request, callback);
    }

    /**
     * 查询用户区域
     *
     * @param code
     * @param islist
     * @param requestCallback
     */
    public void fetchAreas(String code, String islist, RequestCallback requestCallback) {
        // code and islist are passed through unchanged as query parameters.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("code", code);
        request.addParam("islist", islist);
        httpClient.get("https://www.health-app.example/neohealthcloud-user/api/dict/area", request, requestCallback);
    }

    /**
     * 更新用户区域
     *
     * @param values
     * @param requestCallback
     */
    public void updateAddress(String[] values, final RequestCallback<User> requestCallback) {
        // values must hold at least six entries, in the order province, city, county, town,
        // committee, other. With fewer, an ArrayIndexOutOfBoundsException is thrown before any
        // request is made.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("uid", getCurrentUser().uid);
        request.addBodyParam("province", values[0]);
        request.addBodyParam("city", values[1]);
        request.addBodyParam("county", values[2]);
        request.addBodyParam("town", values[3]);
        request.addBodyParam("committee", values[4]);
        request.addBodyParam("other", values[5]);
        httpClient.post("https://www.health-app.example/neohealthcloud-user/api/user/address/update", request, new RequestCallback<User.Address>() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                requestCallback.onFailure(e);
            }

            @Override
            public void onStart() {
                super.onStart();
                requestCallback.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                requestCallback.onFinish();
            }

            @Override
            public boolean isShowError() {
                return requestCallback.isShowError();
            }

            @Override
            public void onSuccess(User.Address address) {
                super.onSuccess(address);
                // A null Address in the response clears all seven address fields, display
                // included, instead of leaving the old address in place.
                if (address != null) {
                    getCurrentUser().province = address.province;
                    getCurrentUser().city = address.city;
                    getCurrentUser().county = address.county;
                    getCurrentUser().town = address.town;
                    getCurrentUser().committee = address.committee;
                    getCurrentUser().other = address.other;
                    getCurrentUser().display = address.display;
                } else {
                    getCurrentUser().province = null;
                    getCurrentUser().city = null;
                    getCurrentUser().county = null;
                    getCurrentUser().town = null;
                    getCurrentUser().committee = null;
                    getCurrentUser().other = null;
                    getCurrentUser().display = null;
                }
                // The user is persisted and UserUpdateEvent posted before the caller's onSuccess,
                // so the caller sees the stored state.
                new UserStore().updateUser(getCurrentUser());
                EventBus.getDefault().post(new UserUpdateEvent());
                // The caller receives the whole cached User, not the parsed Address.
                requestCallback.onSuccess(getCurrentUser());
            }
        });
    }

    public void fetchUserInfo(final RequestCallback<User> requestCallback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // With no uid, nothing is sent and no caller callback runs at all, so a caller waiting for
        // onFinish hears nothing.
        if (!TextUtils.isEmpty(getCurrentUser().uid)) {
            request.addParam("uid", getCurrentUser().uid);
            request.addParam("withAddress", "true");
            httpClient.get("https://www.health-app.example/neohealthcloud-user/api/user/info", request, new UserCallback(requestCallback) {
                @Override
                protected void onUser(User user) {
                    // The response replaces the whole cached object. key, uid and token are read
                    // before the swap and written back after it, so the session credentials
                    // survive even though they come from the old object.
                    String key = getCurrentUser().key;
                    String uid = getCurrentUser().uid;
                    String token = getCurrentUser().token;
                    UserManager.this.currentUser = user;
                    UserManager.this.currentUser.key = key;
                    UserManager.this.currentUser.uid = uid;
                    UserManager.this.currentUser.token = token;
                }
            });
        }
    }

    /**
     * 查询用户扩展信息
     */
    public void fetchUserCenterHome(RequestCallback requestCallback) {
        // The url is set on the request itself and the two-argument get is used; the result is
        // passed through.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", getCurrentUser().uid);
        request.setUrl("https://www.health-app.example/neohealthcloud-user/api/user/center/home");
        httpClient.get(request, requestCallback);
    }

    /**
     * Adapter for requests whose response is a User. It forwards each lifecycle call to the
     * wrapped callback, and subclasses put into onUser the fields to merge into the cached user.
     */
    abstract class UserCallback extends RequestCallback<User> {
        private RequestCallback<User> callback;

        public UserCallback(RequestCallback<User> callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
            super.onStart();
            callback.onStart();
        }

        @Override
        public void onResponse(BaseResponse baseResponse) {
            super.onResponse(baseResponse);
            callback.onResponse(baseResponse);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            callback.onFinish();
        }

        /**
         * Response data is parsed into a User.
         */
        @Override
        public void onSuccess(User data) {
            // Does not call super directly; notifyUser does, so the base onSuccess still runs
            // first.
            notifyUser(data);
        }

        @Override
        public boolean isShowError() {
            return callback.isShowError();
        }

        /**
         * Order: base onSuccess, merge (only for a non-null user), persist the cached user, post
         * UserUpdateEvent, then the caller's onSuccess. A null response still persists the user
         * and posts the event.
         */
        public void notifyUser(User user) {
            super.onSuccess(user);
            if (user != null) {
                onUser(user);
            }
            new UserStore().updateUser(getCurrentUser());
            EventBus.getDefault().post(new UserUpdateEvent());
            callback.onSuccess(user);
        }

        protected abstract void onUser(User user);

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            callback.onFailure(e);
        }
    }

    /**
     * Turns a LoginInfo response into a session: it logs the login by platform, saves or caches
     * the user, and hands the caller the User rather than the LoginInfo.
     */
    private class LoginCallback extends RequestCallback<LoginInfo> {
        private RequestCallback<User> callback;

        public LoginCallback(RequestCallback<User> callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
            super.onStart();
            callback.onStart();

        }

        @Override
        public void onResponse(BaseResponse baseResponse) {
            super.onResponse(baseResponse);
            callback.onResponse(baseResponse);
        }

        @Override
        public void onSuccess(LoginInfo loginInfo) {
            super.onSuccess(loginInfo);
            // The label depends on loginType; for example, PLATFORM_WECHAT (2) logs "wx" with the
            // user's uid. A loginType matching no constant logs nothing.
            if (PLATFORM_JKY == loginType) {
                Map<String, String> params = new HashMap<>();
                params.put("platform", "jky");
                params.put("id", loginInfo.getUser().uid);
                ActionTracker.logLogin(params);
            } else if (PLATFORM_QQ == loginType) {
                Map<String, String> params = new HashMap<>();
                params.put("platform", "qq");
                params.put("id", loginInfo.getUser().uid);
                ActionTracker.logLogin(params);
            } else if (PLATFORM_WEIBO == loginType) {
                Map<String, String> params = new HashMap<>();
                params.put("platform", "wb");
                params.put("id", loginInfo.getUser().uid);
                ActionTracker.logLogin(params);
            } else if (PLATFORM_WECHAT == loginType) {
                Map<String, String> params = new HashMap<>();
                params.put("platform", "wx");
                params.put("id", loginInfo.getUser().uid);
                ActionTracker.logLogin(params);
            } else if (PLATFORM_SMY == loginType) {
                Map<String, String> params = new HashMap<>();
                params.put("platform", "smy");
                params.put("id", loginInfo.getUser().uid);
                ActionTracker.logLogin(params);
            }
            // A user with a uid goes through saveUser (store, push binding, cookies,
            // AccountChangeEvent(true)). One without a uid is only kept in memory, with nothing
            // written and no event.
            User user = loginInfo.getUser();
            if (!TextUtils.isEmpty(user.uid))
                saveUser(user);
            else
                currentUser = user;
            // The caller's onSuccess runs after the session has been stored, so getCurrentUser
            // already returns this user there.
            callback.onSuccess(user);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            callback.onFinish();
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            callback.onFailure(e);
        }

        @Override
        public boolean isShowError() {
            return callback.isShowError();
        }
    }

    /**
     * The caller's onStart is called once, right away, before the platform is resolved or any
     * authorization begins.
     */
    public void loginWithPlatform(String platform, final RequestCallback<User> callback) {
        callback.onStart();
        // "e_shimin" uses ShiminAuthManager instead of a ShareSDK platform; every other name is
        // looked up in ShareSDK.
        if ("e_shimin".equals(platform)) {
            final ShiminAuthManager manager = ShiminAuthManager.getInstance();
            manager.startAuth(BaseApp.getInstance(), new RequestCallback<ShiminAuthInfo>() {
                @Override
                public void onSuccess(ShiminAuthInfo data) {
                    super.onSuccess(data);
                    // The authorised user and access_token are exchanged for a session through the
                    // same token path as the other third-party logins.
                    loginThirdParty(platform, data.user, data.access_token, new LoginCallback(callback));
                }

                // The manager is closed when the auth callback finishes, after the caller's
                // onFinish.
                @Override
                public void onFinish() {
                    super.onFinish();
                    callback.onFinish();
                    manager.close();
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    callback.onFailure(e);
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    callback.onCancel();
                }
            });
        } else {
            // platform must be a ShareSDK platform name such as Wechat.NAME, QQ.NAME or
            // SinaWeibo.NAME; loginThirdParty rejects any other name.
            Platform oPlat = ShareSDK.getPlatform(platform);
            // Only the Wechat platform checks for an installed client. When it is missing, the
            // caller gets onFailure and onFinish without an authorization attempt.
            if (Wechat.NAME.equals(platform) && !oPlat.isClientValid()) {
                callback.onFailure(new ApiException(-1000002, "您的客户端版本过低或未安装，需要安装客户端才能使用！"));
                callback.onFinish();
            } else {
                // Each listener result is posted to a Handler on the main looper, so
                // loginThirdParty and the caller's callbacks run on the main thread.
                oPlat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(final Platform sharePlatform, int action, final HashMap<String, Object> res) {
                        new Handler(BaseApp.getInstance().getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the user-info action finishes the login. The token comes
                                // from the platform's stored db and the id from the "openid" entry
                                // of the result map.
                                if (action == Platform.ACTION_USER_INFOR) {
                                    String accessToken = sharePlatform.getDb().getToken();
                                    String openId = (String) res.get("openid");
                                    loginThirdParty(platform, openId, accessToken, new LoginCallback(callback));
                                }
                            }
                        });
                    }

                    // The Platform parameter here shadows the outer platform name. Errors from
                    // other actions are ignored; a user-info error is reported as "登录失败" followed
                    // by onFinish.
                    @Override
                    public void onError(Platform platform, int action, Throwable throwable) {
                        if (action == Platform.ACTION_USER_INFOR) {
                            new Handler(BaseApp.getInstance().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(new ApiException(-1000002, "登录失败"));
                                    callback.onFinish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        if (action == Platform.ACTION_USER_INFOR) {
                            new Handler(BaseApp.getInstance().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCancel();
                                    callback.onFinish();
                                }
                            });
                        }
                    }
                });
                // Starts the user-info action whose outcome arrives in the listener above as
                // ACTION_USER_INFOR.
                oPlat.showUser(null);
            }
        }
    }

    /**
     * 忘记密码中的重置密码和修改密码
     *
     * @param type
     * @param user
     * @param callback
     */
    public void changePassword(int type, User user, RequestCallback callback) {
        // type 1 posts to password/update, and any other value posts to password/reset; for
        // example, VERIFY_TYPE_RESET_PWD (3) goes to reset.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("mobile", user.mobile);
        request.addBodyParam("verify_code", user.verify_code);
        request.addBodyParam("password", user.getPwd());
        if (type == 1) {
            httpClient.post("https://www.health-app.example/neohealthcloud-user/api/user/password/update", request, callback);
        } else {
            httpClient.post("https://www.health-app.example/neohealthcloud-user/api/user/password/reset", request, callback);
        }
    }

    /**
     * 注销登录
     *
     * @param callback
     */
    public void logout(final RequestCallback<User> callback) {
        // A DELETE on the token endpoint. Whatever the outcome, the local session is cleared.
        SignedWeatherRequest request = new SignedWeatherRequest();
        httpClient.delete("https://www.health-app.example/neohealthcloud-user/api/token/logout", request, new RequestCallback<User>() {

            @Override
            public void onStart() {
                super.onStart();
                callback.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }

            @Override
            public void onSuccess(User user) {
                super.onSuccess(user);
                // A non-null user in the response is stored as the new session by clearSession; a
                // null one makes clearSession fetch a guest token instead.
                clearSession(user);
                ActionTracker.flush();
                callback.onSuccess(user);
            }

            @Override
            public boolean isShowError() {
                return callback.isShowError();
            }

            // On failure the session is still dropped through clearSession(null), which also
            // requests a guest token. The caller's onFailure is not invoked, but onFinish still
            // reaches it.
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                clearSession(null);
            }
        });
    }

    /**
     * 查询文章收藏状态
     *
     * @param requestParams
     * @param callback
     */
    public void checkFavorite(Map<String, String> requestParams, RequestCallback callback) {
        // The caller's parameters are added first and the cached uid after them.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParams(requestParams);
        request.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        httpClient.get("https://www.health-app.example/neohealthcloud-user/api/articleFavorite/checkIsFavor", request, callback);
    }

    /**
     * 文章收藏切换
     */
    public void toggleFavorite(String id, String articleurl, RequestCallback requestCallback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("uid", getCurrentUser().uid);
        request.addBodyParam("id", id);
        request.addBodyParam("articleurl", articleurl);
        // Uses a new HttpClient instead of the shared httpClient field.
        new HttpClient().post("https://www.health-app.example/neohealthcloud-user/api/articleFavorite/addDel", request, requestCallback);
    }

    /**
     * 关于app
     */
    public void fetchAboutApp(RequestCallback requestCallback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        httpClient.get("https://www.health-app.example/neohealthcloud-user/api/spec/common/aboutApp", request, requestCallback);
    }

    /**
     * 提交邀请码
     */
    public void submitInvitationCode(String code, RequestCallback requestCallback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("uid", getCurrentUser().uid);
        request.addBodyParam("code", code);
        httpClient.post("https://www.health-app.example/neohealthcloud-user/api/user/invitation", request, requestCallback);
    }

    /**
     * Decided only by a non-empty uid on the cached or stored user. getCurrentUser never returns
     * null, so this does not throw when no user is stored.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getInstance().getCurrentUser().uid);
    }

    /**
     * 刷新登录状态
     */
    public void refreshLoginState() {
        // Without a uid, a guest token is requested. Otherwise getCurrentUser is called only to
        // load the cached user from UserStore, and its result is discarded.
        if (!isLoggedIn()) {
            loginAsGuest();
        } else {
            getCurrentUser();
        }
    }

    /**
     * 提交反馈
     *
     * @param uid
     * @param comments
     * @param contact
     * @param callback
     */
    public void submitFeedback(String uid, String comments, String contact, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("uid", uid);
        request.addBodyParam("comments", comments);
        request.addBodyParam("contact", contact);
        request.setUrl("https://www.health-app.example/neohealthcloud-user/api/user/feedback");
        httpClient.post(request, callback);
    }

    /**
     * When logged in, registers uid and cid and passes only the "alias" string of the JSON
     * response to onSuccess; no other callback method is forwarded. When not logged in, the local
     * alias is cleared and the caller is never called back.
     */
    public void fetchPushAlias(String uuid, final RequestCallback<String> requestCallback) {
        if (isLoggedIn()) {
            SignedWeatherRequest request = new SignedWeatherRequest();
            request.addBodyParam("uid", getCurrentUser().uid);
            request.addBodyParam("cid", uuid);
            httpClient.post("https://www.health-app.example/neohealthcloud-user/api/utils/push/alias", request, new RequestCallback<JSONObject>() {
                @Override
                public boolean isShowError() {
                    return false;
                }

                @Override
                public void onSuccess(JSONObject data) {
                    super.onSuccess(data);
                    // data is read without a null check.
                    String alias = data.getString("alias");
                    requestCallback.onSuccess(alias);
                }
            });
        } else {
            // No request is made on this path, so requestCallback receives nothing.
            PushHelper.clearAlias();
        }
    }

    /**
     * Errors are not shown, and loginType is not changed. On success the guest user replaces both
     * the cached user and the stored one, without posting any event.
     */
    public void loginAsGuest() {
        httpClient.get("https://www.health-app.example/neohealthcloud-user/api/token/guest", new SignedWeatherRequest(),
                new RequestCallback<User>() {

                    @Override
                    public boolean isShowError() {
                        return false;
                    }

                    @Override
                    public void onSuccess(User user) {
                        super.onSuccess(user);
                        // The store is cleared before saving, so the guest replaces any earlier
                        // stored user instead of merging with it.
                        currentUser = user;
                        UserStore userStore = new UserStore();
                        userStore.clearUser();
                        userStore.saveUser(user);
                    }
                });
    }

    /**
     * Loads lazily from UserStore. When the store has no user, a new empty User is returned on
     * each call and not kept, so fields set on it do not carry over to the next call.
     */
    public User getCurrentUser() {
        if (currentUser == null)
            currentUser = new UserStore().getUser();
        // This null check is what lets callers use getCurrentUser().uid without a null check of
        // their own.
        return currentUser == null ? new User() : currentUser;
    }

    public User getUser() {
        return getCurrentUser();
    }

    /**
     * Forces the next getCurrentUser to reload the user from UserStore.
     */
    public void resetCurrentUser() {
        currentUser = null;
    }

    /**
     * Deletes the server push registration for the given uid, with errors hidden.
     */
    private void unregisterPush(String uid) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", uid);
        httpClient.delete("https://www.health-app.example/neohealthcloud-user/api/utils/push", request, new RequestCallback<String>() {
            @Override
            public boolean isShowError() {
                return false;
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // The local alias is cleared only when the server call succeeds.
                PushHelper.clearAlias();
            }
        });
    }

    /**
     * Order matters: logged and uid are captured from the old session before currentUser is
     * nulled, because the push cleanup and the final events depend on them.
     */
    public void clearSession(User userInfo) {
        currentUser = getCurrentUser();
        final boolean logged = isLoggedIn();// 是否已登录
        String uid = null;
        // getCurrentUser never returns null, so only logged decides this branch. The departing
        // user's mobile is kept in preferences under "user_mobile".
        if (currentUser != null && logged) {
            PreferenceUtils.putString(BaseApp.getInstance(), "user_mobile", currentUser.mobile);
            uid = currentUser.uid;
        }
        currentUser = null;
        UserStore userStore = new UserStore();
        // null means drop to guest: the store is cleared and a guest token requested. Otherwise
        // userInfo is saved without clearing first, and because currentUser stays null the next
        // getCurrentUser loads it.
        if (userInfo == null) {
            userStore.clearUser();
            loginAsGuest();
        } else {
            userStore.saveUser(userInfo);
        }

        // When the old session had a uid, the server registration is deleted and the alias is
        // cleared after that call succeeds; otherwise the alias is cleared at once.
        if (!TextUtils.isEmpty(uid)) {
            unregisterPush(uid);
        } else {
            PushHelper.clearAlias();
        }

        // initSDK is called before getPlatformList, and the stored authorization of every ShareSDK
        // platform is removed, so a later third-party login starts from a fresh authorization.
        ShareSDK.initSDK(BaseApp.getInstance());
        for (final Platform platform : ShareSDK.getPlatformList()) {
            platform.removeAccount(true);
        }
        CacheUtil.clearCache(BaseApp.getInstance());

        // AccountChangeEvent(false) and clearing UserDataManager happen only when a user was
        // logged in; a guest session being cleared triggers neither.
        if (logged) {
            EventBus.getDefault().post(new AccountChangeEvent(false));
        }

        if (logged) {
            UserDataManager.getInstance().clear();
        }

        // 清空HomeBuildPresenter缓存
        DiskStringCache.removeCache("HomeBuildPresenter");

        // 通知统计模块flush
        ActionTracker.flush();
    }

    /**
     * Replaces the stored user outright, then binds push for this client, syncs cookies through
     * CookieManager2, posts AccountChangeEvent(true) and flushes ActionTracker. It does not check
     * the uid; LoginCallback calls it only for a non-empty uid.
     */
    public void saveUser(User user) {
        currentUser = user;
        UserStore userStore = new UserStore();
        userStore.clearUser();
        userStore.saveUser(user);

        // Push binding and cookie sync run after the store write, so they see the new user.
        PushHelper.bindWithClientId(BaseApp.getInstance());
        CookieManager2.getInstance().syncCookies(BaseApp.getInstance());

        EventBus.getDefault().post(new AccountChangeEvent(true));

        ActionTracker.flush();
    }

    /**
     * Persists the flag and identifytype but posts no UserUpdateEvent; fetchVerificationStatus
     * posts VerificationEvent itself.
     */
    public void updateVerifiedStatus(boolean isVerified, String identifytype) {
        getCurrentUser().verified = isVerified;
        getCurrentUser().identifytype = identifytype;
        new UserStore().updateUser(getCurrentUser());
    }

    public boolean isVerified() {
        return getCurrentUser().verified;
    }

    public boolean hasNoMobile() {
        return TextUtils.isEmpty(getCurrentUser().mobile);
    }

    /**
     * 养老服务提交
     *
     * @param pensionServiceCompleteInfo
     * @param requestCallback
     */
    public void submitRestriction(PensionServiceCompleteInfo pensionServiceCompleteInfo, final RequestCallback<String> requestCallback) {
        // The caller's info object is changed: registerId is set to the cached uid before the
        // object is used as the request body. A null requestCallback is allowed, and each forward
        // checks for it.
        SignedWeatherRequest request = new SignedWeatherRequest();
        pensionServiceCompleteInfo.registerId = getCurrentUser().uid;
        request.setBody(pensionServiceCompleteInfo);
        httpClient.post("https://www.health-app.example/neohealthcloud-user/api/user/restrict", request, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (requestCallback != null) {
                    requestCallback.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (requestCallback != null) {
                    requestCallback.onFinish();
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (requestCallback != null) {
                    requestCallback.onFailure(e);
                }
            }

            @Override
            public boolean isShowError() {
                return requestCallback != null ? requestCallback.isShowError() : super.isShowError();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // On success the card number from the same submitted object is recorded as
                // bind_personcard, persisted and announced with UserUpdateEvent.
                getCurrentUser().bind_personcard = pensionServiceCompleteInfo.zjhm;
                new UserStore().updateUser(getCurrentUser());
                EventBus.getDefault().post(new UserUpdateEvent());
                if (requestCallback != null) {
                    requestCallback.onSuccess(data);
                }
            }
        });
    }

    /**
     * 养老服务绑定
     *
     * @param zjhm
     * @param isBind
     * @param requestCallback
     */
    public void restrictBind(String zjhm, String isBind, final RequestCallback requestCallback) {
        // Sent as query parameters with the cached uid as registerId. A null requestCallback is
        // tolerated, as in submitRestriction.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("registerId", getInstance().getCurrentUser().uid);
        request.addParam("zjhm", zjhm);
        request.addParam("isBind", isBind);
        httpClient.get("https://www.health-app.example/neohealthcloud-user/api/user/restrictBind", request, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (requestCallback != null) {
                    requestCallback.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (requestCallback != null) {
                    requestCallback.onFinish();
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (requestCallback != null) {
                    requestCallback.onFailure(e);
                }
            }

            @Override
            public boolean isShowError() {
                return requestCallback != null ? requestCallback.isShowError() : super.isShowError();
            }

            // Any isBind other than "0", null included, is treated as a bind and records zjhm.
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // A bind records zjhm as the user's card; an unbind ("0") clears it.
                getCurrentUser().bind_personcard = "0".equals(isBind) ? null : zjhm;
                new UserStore().updateUser(getCurrentUser());
                EventBus.getDefault().post(new UserUpdateEvent());
                if (requestCallback != null) {
                    requestCallback.onSuccess(data);
                }
            }
        });
    }

    /**
     * 识别市民云授权
     *
     * @param encrypt 加密的市民云授权信息
     * @param callback
     */
    public void loginWithShimin(String encrypt, final RequestCallback<User> callback) {
        // Every step sits in one try, so a failed decrypt, a JSON parse error or a null parse
        // result is reported as onFailure then onFinish, with no onStart first.
        try {
            CipherHelper cipherHelper = new CipherHelper("YOUR_CIPHER_KEY");
            byte[] data = cipherHelper.decrypt(encrypt);
            // new String(data) decodes the decrypted bytes with the platform default charset
            // before fastjson parses them into ShiminInfo.
            ShiminAuthInfo.ShiminInfo info = JSON.parseObject(new String(data), ShiminAuthInfo.ShiminInfo.class);
            loginThirdParty("e_shimin", info.username, info.token, new LoginCallback(callback));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
            callback.onFinish();
        }
    }
}
