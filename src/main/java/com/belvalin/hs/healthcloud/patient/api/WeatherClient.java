/*
 * Fetches weather and air quality for the area that AreaManager currently holds.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.entity.WeatherInfo;

/**
 * Weather and air quality of the home area (AreaManager).
 */
public class WeatherClient {

    private HttpClient client;

    public WeatherClient() {
        client = new HttpClient();
    }

    public void requestWeather(RequestCallback<WeatherInfo> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // The area id is read on each call, so a changed home area applies from the next request.
        request.addParam("area_id", AreaManager.getInstance().getCurrentAreaId());
        client.get("https://www.health-app.example/neohealthcloud-user/api/utils/weather", request, callback);
    }
}
