/*
 * Wraps the help and FAQ endpoints. Two calls list categories, with or without a flag, and two
 * load list and detail data from another host. All of them use GET through the instance's
 * HttpClient.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.HashMap;

/**
 * 常见问题相关接口
 * Not a singleton; each instance builds its own HttpClient.
 */

public class FaqApi {

    private HttpClient client;

    public FaqApi() {
        client = new HttpClient();
    }

    /**
     * 根据flag获取帮助指引类别列表
     *
     * @param flag     标识
     * @param callback 请求回调
     */
    public void getFaqListByFlag(int flag, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // getAllFaqs calls the same path, so this flag parameter is the only difference between
        // the two calls.
        request.addQueryParam("flag", String.valueOf(flag));
        String url = "https://www.health-portal.example/neohealthcloud-user/api/faq/list";
        client.get(url, request, callback);
    }

    /**
     * 获取所有类型帮助指引
     *
     * @param callback 请求回调
     */
    public void getAllFaqs(RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        String url = "https://www.health-portal.example/neohealthcloud-user/api/faq/list";
        client.get(url, request, callback);
    }

    /**
     * 健康百科详情
     */
    public void loadFaqDetail(String id, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // Uses addParam rather than addQueryParam, as the GET calls to the same host in
        // QuestionApi also do.
        requestEntity.addParam("id", id);
        String url = "https://www.service.example/neohealthcloud-user/api/faq/detail";
        client.get(url, requestEntity, callback);
    }

    /**
     * 健康百科列表
     */
    public void loadFaqList(HashMap<String, String> params, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // The caller's whole map is handed to setBody and sent with GET; nothing else is added.
        requestEntity.setBody(params);
        String url = "https://www.service.example/neohealthcloud-user/api/faq/list";
        client.get(url, requestEntity, callback);
    }
}
