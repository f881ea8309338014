/*
 * Fetches the online customer-service entry through an HttpClient of its own.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.entity.HomeBannerFuncEntity;

/**
 * The online customer-service entry shown next to the hotline.
 */
public class TelephoneAdApi {

    private HttpClient client;

    public TelephoneAdApi() {
        client = new HttpClient();
    }

    /**
     * Sends an empty SignedWeatherRequest; the callback receives a single TelephoneAd.
     */
    public void getTelephoneAd(RequestCallback<HomeBannerFuncEntity.TelephoneAd> callback) {
        client.get("https://www.health-app.example/neohealthcloud-user/api/spec/common/telephoneAd", new SignedWeatherRequest(), callback);
    }
}
