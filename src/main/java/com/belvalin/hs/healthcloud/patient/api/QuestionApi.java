package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

public class QuestionApi {

    private HttpClient client;

    public QuestionApi() {
        client = new HttpClient();
    }

    /**
     * 根据flag获取问题列表
     *
     * @param flag     标识
     * @param callback 请求回调
     */
    public void getQuestionList(int flag, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // userId is always sent as "1"; it is not taken from UserManager.
        request.addQueryParam("userId", "1");
        // flag is sent as its decimal text.
        request.addQueryParam("flag", String.valueOf(flag));
        String url = "https://www.health-portal.example/neohealthcloud-user/api/question/list";
        client.get(url, request, callback);
    }
}
