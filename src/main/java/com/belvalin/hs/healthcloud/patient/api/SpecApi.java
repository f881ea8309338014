/*
 * Sends GET requests for the special-topic screens, the app navigation bar and the topic home
 * page, through a per-instance HttpClient. The home page call carries the current uid.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.storage.EmptyDao;

public class SpecApi {

    private HttpClient requester;
    private EmptyDao emptyDao;

    public SpecApi() {
        requester = new HttpClient();
        emptyDao = new EmptyDao();
    }

    // 自定义导航栏
    public void loadNavigationBar(RequestCallback callback) {
        // No parameters are added, not even the uid.
        SignedWeatherRequest req = new SignedWeatherRequest();

        requester.get("https://www.service.example/neohealthcloud-user/api/spec/common/appNavigationBar", req, callback);
    }

    /**
     * 专项首页
     */
    public void loadSpecIndex(RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/spec/index");
        requester.get(requestEntity, callback);
    }

}
