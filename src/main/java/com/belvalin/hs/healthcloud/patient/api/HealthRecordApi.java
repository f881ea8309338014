/*
 * Sends two health-record requests through a singleton's shared HttpClient. One is a GET for the
 * abnormal-value tracking history, identified by uid and id card number. The other posts a
 * risk-check result as form fields.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

public class HealthRecordApi {

    private static volatile HealthRecordApi instance;
    private HttpClient requester;

    public static HealthRecordApi getInstance() {
        if (instance == null) {
            synchronized (HealthRecordApi.class) {
                if (instance == null) {
                    instance = new HealthRecordApi();
                }
            }
        }

        return instance;
    }

    private HealthRecordApi() {
        requester = new HttpClient();
    }

    /**
     * 异常值追踪列表
     */
    public void loadAbnormalDayHistory(RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // The uid is sent under registerId and the id card number under personCard, rather than
        // the uid key used by other calls.
        requestEntity.addParam("registerId", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.addParam("personCard", UserManager.getInstance().getCurrentUser().idcard);

        requester.get("https://www.service.example/neohealthcloud-user/api/measure/3.0/abnormal/dayHistory", requestEntity, callback);
    }

    /**
     * 健康风险排查结果反馈
     */
    public void submitFeedback(String result, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // Form fields, sent as the POST body.
        requestEntity.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.addFormParam("result", result);

        requester.post("https://www.service.example/neohealthcloud-user/api/health_record/feedback", requestEntity, callback);
    }
}
