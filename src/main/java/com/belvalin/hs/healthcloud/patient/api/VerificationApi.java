/*
 * Checks and submits identity verification and saves a CA certificate token, through one
 * HttpClient per instance. Each call sends the current user's uid from UserManager, except
 * submitVerification when the caller supplies a uid.
 */
package com.belvalin.hs.healthcloud.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

/**
 * 实名认证相关
 */
public class VerificationApi {

    private HttpClient client;

    public VerificationApi(){
        client = new HttpClient();
    }

    /**
     * 查询身份证是否已认证
     * @param card 身份证号码
     */
    public void checkVerified(String card, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("personCard", card);
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);

        String url = "https://www.health-portal.example/neohealthcloud-user/api/ca/isVerified";
        client.get(url, request, callback);
    }

    /**
     * 提交验证
     * @param uid 用户ID，为空时使用当前用户
     * @param type 验证类型，可不填
     */
    public void submitVerification(String uid, String type, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // A null type is left out, but an empty string is still sent.
        if (type != null)  request.addQueryParam("type", type);
        // TextUtils.isEmpty treats null and an empty string alike, so either one falls back to the
        // current user.
        request.addQueryParam("uid", TextUtils.isEmpty(uid) ? UserManager.getInstance().getCurrentUser().uid : uid);

        String url = "https://www.health-portal.example/neohealthcloud-user/api/user/verification/submit/info";
        client.get(url, request, callback);
    }

    /**
     * 保存CA认证信息
     * @param channel 渠道
     * @param token 用户在该渠道所得Token
     */
    public void saveCertificate(String channel, String token, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // All three values go as form fields with POST.
        request.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        request.addFormParam("channel", channel);
        request.addFormParam("token", token);

        String url = "https://www.health-portal.example/neohealthcloud-user/api/ca/save";
        client.post(url, request, callback);
    }
}
