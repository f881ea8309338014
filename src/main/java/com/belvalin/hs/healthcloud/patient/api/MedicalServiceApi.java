/*
 * Wraps the medical-service endpoints. Each method builds a fresh SignedWeatherRequest and
 * HttpClient, fills in parameters and hands the caller's callback straight to the client, so
 * results arrive only through that callback. Methods that send a user id read the uid from
 * UserManager's current user at call time, so a current user must exist before they run.
 */
package com.belvalin.hs.healthcloud.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.entity.ByServiceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Api for Medical Service
 */

public class MedicalServiceApi {

    /**
     * 获取服务列表
     *
     */
    public void queryService(ResponseCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        new HttpClient()
                .get("https://www.api.example/neohealthcloud-user/api/medicalService/queryService",request ,callback);
    }

    /**
     * 获取当前服务器日期
     *
     */
    public void getSystemTime(RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        new HttpClient()
                .get("https://www.api.example/neohealthcloud-user/api/medicalService/getSystemTime",request ,callback);
    }

    /**
     * 查询可购买的服务商
     *
     * @param fwid
     * @param addressId
     * @param callback
     */
    public void findStation(String fwid, String addressId, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // All three values go in the body via addBodyParam, unlike the GET calls, which use
        // addParam.
        request.addBodyParam("userId",UserManager.getInstance().getCurrentUser().uid);
        request.addBodyParam("fwid",fwid);
        request.addBodyParam("addressid",addressId);

        new HttpClient()
                .post("https://www.api.example/neohealthcloud-user/api/user/findStation",request ,callback);
    }

    /**
     * 提交订单信息
     *
     * @param fwid
     * @param addressId
     * @param yytime
     * @param amYpm
     * @param orderId
     * @param callback
     */
    public void buyService(String fwid, String addressId, String yytime, String amYpm, String orderId, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        ByServiceBean byServiceBean = new ByServiceBean();
        byServiceBean.setAddressId(addressId);
        byServiceBean.setId(fwid);
        byServiceBean.setUserId(UserManager.getInstance().getCurrentUser().uid);
        // orderId is sent only when non-empty, so a null or blank value leaves the bean's orderId
        // unset.
        if(!TextUtils.isEmpty(orderId))
            byServiceBean.setOrderId(orderId);
        ByServiceBean.Time myTime = new ByServiceBean.Time();
        myTime.yytime = yytime;
        // amYpm must be non-null; it is lower-cased before being stored as yysjd, so "AM" becomes
        // "am".
        myTime.yysjd = amYpm.toLowerCase();
        // The bean holds a list of times, but this call always sends exactly one entry built from
        // yytime and amYpm.
        List<ByServiceBean.Time> times = new ArrayList<>();
        times.add(myTime);
        byServiceBean.setTime(times);
        // The whole bean becomes the request body instead of separate body parameters.
        request.setBody(byServiceBean);
        new HttpClient()
                .post("https://www.api.example/neohealthcloud-user/api/medicalService/buyService",request ,callback);
    }

    /**
     * 获取服务地址
     *
     * @param callback
     */
    public void getAddressInfo(RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Only the current user's uid is sent; the reply arrives through the callback unchanged.
        request.addParam("userId",UserManager.getInstance().getCurrentUser().uid);
        new HttpClient()
                .get("https://www.api.example/neohealthcloud-user/api/medicalService/getAddressInfo",request ,callback);
    }
}
