/*
 * Sends doctor-follow requests for the signed-in user through a single HttpClient that each
 * manager creates for itself. Both methods build a SignedWeatherRequest that carries the current
 * user's uid from UserManager. cancelDoctorAttent also adds doctor_id and posts the request with
 * the URL passed alongside it, while getAttentDoctor merges optional extra parameters, stores the
 * URL on the request and then sends it.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.api.SignedWeatherRequest;
import com.belvalin.hs.healthcloud.patient.api.UserManager;

import java.util.Map;

public class DoctorManager {
    private HttpClient mHttpTools;

    public DoctorManager() {
        mHttpTools = new HttpClient();
    }

    /**
     * Assumes UserManager has a current user, because its uid is read directly when the request is
     * built.
     */
    public void cancelDoctorAttent(String doctor_id,RequestCallback callback){
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        request.addParam("doctor_id", doctor_id);
        String url = "https://api.example/neohealthcloud-user/api/user/attentionDoctor";
        mHttpTools.post(url, request, callback);
    }
    public void getAttentDoctor(Map<String, String> params, ResponseCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        // A null map is allowed, and then only uid is sent.
        if(null != params){
            request.addParams(params);
        }
        String url = "https://api.example/neohealthcloud-user/api/user/attentionDoctor/list";
        request.setUrl(url);
        mHttpTools.send(request, callback);
    }
}
