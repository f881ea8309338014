/*
 * Builds signed requests for the activity endpoints of the user service and passes them to one
 * shared HttpClient, which reports each result through the caller's callback. A lazily created
 * singleton holds that client. Each method makes a fresh SignedWeatherRequest, adds the current
 * user's uid and its own fields, then picks the verb: GET for detail and paging, POST with form
 * fields to join, and PUT with query parameters to cancel.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.HashMap;

public class ActivityApi {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-built instance.
     */
    private static volatile ActivityApi instance;
    private HttpClient requester;

    public static ActivityApi getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (ActivityApi.class) {
                if (instance == null) {
                    instance = new ActivityApi();
                }
            }
        }

        return instance;
    }

    private ActivityApi() {
        requester = new HttpClient();
    }

    /**
     * 活动详情
     */
    public void loadActivityDetail(String activityId, ResponseCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // getCurrentUser() is dereferenced directly, so a current user must be set or the call
        // throws NullPointerException before any request is sent.
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.addParam("activityid", activityId);

        requester.get("https://www.service.example/neohealthcloud-user/api/activities/detail", requestEntity, callback);
    }

    /**
     * 活动报名
     * @param activityId 活动Id
     */
    public void joinActivity(String activityId, RequestCallback<String> callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.addFormParam("activityid", activityId);

        requester.post("https://www.service.example/neohealthcloud-user/api/activities/participation", requestEntity, callback);
    }

    /**
     * 得到活动列表
     * @param params 参数集合
     * @param county 区
     */
    public void loadActivityPage(HashMap<String, String> params, String county, ResponseCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // With null params no body is set; city, county and uid are still added.
        if (params != null) {
            requestEntity.setBody(params);
        }
        // city is always this fixed code, whatever county is passed.
        requestEntity.addParam("city", "310100");
        requestEntity.addParam("county", county);
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);

        requester.get("https://www.service.example/neohealthcloud-user/api/activities/page", requestEntity, callback);
    }

    /**
     * 取消活动报名
     */
    public void cancelActivityParticipation(String activityId, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.addParam("activityid", activityId);

        // This uses the same participation path as joinActivity, but sends PUT instead of POST and
        // puts the fields in query params rather than form fields.
        requester.put("https://www.service.example/neohealthcloud-user/api/activities/participation", requestEntity, callback);
    }
}
