package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.HashMap;

/**
 * Not a singleton; each instance builds its own HttpClient.
 */
public class FaqApi2 {

    private HttpClient requester;

    public FaqApi2 () {
        requester = new HttpClient();
    }

    /**
     * 健康百科详情
     */
    public void loadFaqDetail(String id, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addParam("id", id);
        String url = "https://www.service.example/neohealthcloud-user/api/faq/detail";
        requester.get(url, requestEntity, callback);
    }

    /**
     * 健康百科列表
     */
    public void loadFaqList(HashMap<String, String> params, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // The whole params map is handed over as the body of a GET, and nothing is added to it,
        // not even uid.
        requestEntity.setBody(params);
        String url = "https://www.service.example/neohealthcloud-user/api/faq/list";
        requester.get(url, requestEntity, callback);
    }

}
