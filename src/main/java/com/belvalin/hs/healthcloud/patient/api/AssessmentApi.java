/*
 * Calls the server's risk assessment endpoints through a single shared instance and its
 * HttpClient. Each request method builds a SignedWeatherRequest, adds its parameters or body, and
 * sends a get or post to the base path plus an endpoint name; the reply goes to the caller's
 * callback. saveRisk2Result and getCachedRisk2Result store and read one result in preferences
 * instead.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Object;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;
import com.belvalin.hs.healthcloud.patient.entity.RiskAssessData;
import com.belvalin.hs.healthcloud.patient.entity.RiskAssessListData;

import java.util.Map;

/**
 * Health risk assessment (健康风险评估): the questionnaire, its results and their history. The
 * result of a guest is kept on the device only.
 */
public class AssessmentApi {

    private static final String URL = "https://www.health-app.example/neohealthcloud-user/api/assess/";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AssessmentApi instance;

    private HttpClient client;

    public static AssessmentApi getInstance() {
        if (instance == null) {
            synchronized (AssessmentApi.class) {
                // Checked a second time under the lock, so that two threads racing past the first
                // check create only one instance.
                if (instance == null) {
                    instance = new AssessmentApi();
                }
            }
        }
        return instance;
    }

    public AssessmentApi() {
        client = new HttpClient();
    }

    /**
     * 评估人数
     */
    public void getAssessmentCount(RequestCallback<RiskAssessData> callback) {
        client.get(URL + "count", new SignedWeatherRequest(), callback);
    }

    /**
     * Submits the answers for uid (the user or a family member); the result comes back.
     */
    public void submitAssessment(String uid, Risk2Object assessment, RequestCallback<Risk2Result> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Writes uid into the caller's object, which the caller keeps changed after the request.
        assessment.uid = uid;
        request.setBody(assessment);
        client.post(URL + "submit", request, callback);
    }

    public void getAssessment(String id, RequestCallback<Risk2Result> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("id", id);
        client.get(URL + "detail", request, callback);
    }

    /**
     * The results of uid, latest first.
     */
    public void getAssessmentHistory(String uid, Map<String, String> moreParams, RequestCallback<RiskAssessListData> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParams(moreParams);
        request.addParam("uid", uid);
        client.get(URL + "history", request, callback);
    }

    /**
     * The user's known answers (gender, age, height, weight, waist, pressure) to prefill the
     * questionnaire.
     */
    public void getPreData(RequestCallback<Risk2Result> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Needs a logged-in user, because the current user is dereferenced directly.
        request.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.get(URL + "preData", request, callback);
    }

    public void saveRisk2Result(Risk2Result result) {
        // Stored under one fixed key, so each save replaces the previous result, and
        // getCachedRisk2Result reads that same key.
        PreferenceUtils.putObject(BaseApp.getInstance(), "key_risk2_result", result);
    }

    public Risk2Result getCachedRisk2Result() {
        return PreferenceUtils.getObject(BaseApp.getInstance(), "key_risk2_result", Risk2Result.class);
    }
}
