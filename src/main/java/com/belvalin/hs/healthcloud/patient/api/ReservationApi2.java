package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.Map;

public class ReservationApi2 {
    private HttpClient client;

    public ReservationApi2(){
        client = new HttpClient();
    }

    /**
     * 预约和疫苗功能开关
     */
    public void loadAppointmentSwitch(Map param, RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        // param is optional, and uid is always added after it.
        if(param != null) req.addParams(param);
        req.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.get("https://health.example/neohealthcloud-user/api/reservation/appointmentAndVaccineSwith", req, callback);
    }



}
