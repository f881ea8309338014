/*
 * Queries, applies and lifts a user's lock through the forum locking endpoints, using one
 * HttpClient per instance. The target user is always passed in by the caller. enable and disable
 * also send the current user's uid as loginUid, read from UserManager when the call runs.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

/**
 * 用户封停
 *
 */
public class UserLockingApi {

    private HttpClient client;

    public UserLockingApi() {
        client = new HttpClient();
    }

    /**
     * 查询是否已被封停
     *
     * @param uid      用户ID
     * @param callback 回调
     */
    public void searchUserLocking(String uid, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Only the target uid is sent, so this query does not read the current user.
        request.addQueryParam("uid", uid);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/userlocking/search";
        client.get(url, request, callback);
    }

    /**
     * 封停用户
     *
     * @param uid      被封停用户ID
     * @param callback 回调
     * @param expire   有效期
     * @param reason   原因
     */
    public void enableUserLocking(String uid, String expire, String reason, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addFormParam("uid", uid);
        request.addFormParam("loginUid", UserManager.getInstance().getCurrentUser().uid);
        // expire and reason are passed on as given, with no check here.
        request.addFormParam("expire", expire);
        request.addFormParam("reason", reason);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/userlocking/enable";
        client.post(url, request, callback);
    }

    /**
     * 解除封停
     *
     * @param uid      用户ID
     * @param callback 回调
     */
    public void disableUserLocking(String uid, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addFormParam("uid", uid);
        // Sends the same pair of uids as enableUserLocking, without expire or reason.
        request.addFormParam("loginUid", UserManager.getInstance().getCurrentUser().uid);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/userlocking/disable";
        client.post(url, request, callback);
    }
}
