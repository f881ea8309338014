package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.entity.ServiceResponse;
import com.belvalin.hs.healthcloud.patient.entity.SortServiceRequestBody;

/**
 * "My services" of the home page: all services and the user's chosen ones in their order.
 */
public class SpecServiceApi {

    private HttpClient client;

    public SpecServiceApi() {
        client = new HttpClient();
    }

    /**
     * 更多服务: the user's services, the base services and the special services.
     */
    public void getMoreServices(RequestCallback<ServiceResponse> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.get("https://www.health-app.example/neohealthcloud-user/api/spec/service/more", request, callback);
    }

    /**
     * Saves the user's services in the order of body.ids.
     */
    public void editMyServices(SortServiceRequestBody body, RequestCallback<String> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.setBody(body);
        client.post("https://www.health-app.example/neohealthcloud-user/api/spec/service/sort", request, callback);
    }
}
