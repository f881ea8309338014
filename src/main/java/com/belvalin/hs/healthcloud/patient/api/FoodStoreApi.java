/*
 * Sends GET requests for the food store: one lists categories, the other lists foods by category
 * id and keyword. Each FoodStoreApi instance is built with new and has its own HttpClient. An
 * optional map is set as the request body first.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.HashMap;

public class FoodStoreApi {

    private HttpClient requester;

    public FoodStoreApi() {
        requester = new HttpClient();
    }

    public void loadFoodCategories(HashMap<String, String> params, ResponseCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // A null map leaves the body unset and is not an error.
        if (params != null) {
            requestEntity.setBody(params);
        }
        requester.get("https://www.service.example/neohealthcloud-user/api/foodstore/catlist", requestEntity, callback);
    }


    public void searchFoods(HashMap<String, String> params, String catId, String kw, ResponseCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        if (params != null) {
            requestEntity.setBody(params);
        }
        // cate_id and kw are added unconditionally, after the optional body.
        requestEntity.addParam("cate_id", catId);
        requestEntity.addParam("kw", kw);
        requester.get("https://www.service.example/neohealthcloud-user/api/foodstore/foodlist", requestEntity, callback);
    }
}
