/*
 * Loads the current user's vaccine payment history with one GET. The class offers a lazily created
 * shared instance through getInstance and also a public constructor, and each instance holds its
 * own HttpClient.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.Map;

public class VaccineApi {
    /**
     * volatile lets the double-checked lock publish a fully built instance to other threads.
     */
    private static volatile VaccineApi instance;

    private HttpClient client;

    public static VaccineApi getInstance(){
        if(instance == null){
            synchronized (VaccineApi.class){
                if(instance == null){
                    instance = new VaccineApi();
                }
            }
        }
        return instance;
    }

    public VaccineApi() {
        client = new HttpClient();
    }

    public void loadPayHistory(Map map, RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        // map may be null and is then skipped; when given, its entries are added before uid.
        if(map != null) req.addParams(map);
        req.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.get("https://health.example/neohealthcloud-user/api/vaccine/pay/history", req, callback);
    }
}
