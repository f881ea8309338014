/*
 * Sends GET requests for exam stations: one station's detail by id, the stations near a position,
 * and a search. Each call builds a new SignedWeatherRequest, sets the URL on the request itself,
 * and passes it to the instance's shared HttpClient with the caller's callback.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.Map;

public class ExamStationApi {
    private HttpClient client;

    public ExamStationApi() {
        client = new HttpClient();
    }

    public void loadStationDetail(String stationId, RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        // The station is chosen only by the id query parameter; no user id is sent.
        req.addQueryParam("id", stationId);
        req.setUrl("https://health.example/neohealthcloud-user/api/exam/station/detail");
        client.get(req, callback);
    }

    /**
     * 获取附近体检机构列表
     */
    public void loadNearbyStations(Map map, String areaCode, String longitude, String latitude, RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        req.addQueryParam("areaCode", areaCode);
        req.addQueryParam("longitude", longitude);
        req.addQueryParam("latitude", latitude);
        // need is always sent as "false" on the nearby query; the caller's map entries are added
        // after the position fields.
        req.addQueryParam("need", "false");
        req.addParams(map);
        req.setUrl("https://health.example/neohealthcloud-user/api/exam/station/nearby");
        client.get(req, callback);
    }

    /**
     * 搜索体检机构
     */
    public void searchStations(Map<String, String> mapKey, Map<String, String> mapName, RequestCallback callBack){
        SignedWeatherRequest req = new SignedWeatherRequest();
        req.setUrl("https://health.example/neohealthcloud-user/api/exam/station/search");
        // mapKey is optional and skipped when null; when present, its entries go in before those
        // of mapName.
        if(mapKey != null){
            req.addParams(mapKey);
        }
        req.addParams(mapName);
        client.get(req, callBack);
    }
}
