/*
 * Singleton client for pension-service endpoints: unbinding a certificate number, getJdInfo and
 * getJwInfo lookups, saving, listing and deleting service addresses, uploading an entity, and
 * listing and cancelling orders. Each call creates a new SignedWeatherRequest but reuses the one
 * HttpClient built with the instance, and passes the caller's callback through unchanged. Calls
 * that need the user id read the uid from UserManager's current user when invoked, so a current
 * user must exist first.
 */
package com.belvalin.hs.healthcloud.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.entity.PensionServiceAddress;
import com.belvalin.hs.healthcloud.patient.entity.PensionUploadEntity;

import java.util.Map;

/**
 * Api for pension services
 */

public class PensionServiceApi {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PensionServiceApi instance;

    /**
     * Built once in the constructor and shared by every request this instance sends.
     */
    private HttpClient httpClient;

    private PensionServiceApi() {
        httpClient = new HttpClient();
    }

    public static PensionServiceApi getInstance() {
        if (instance == null) {
            synchronized (PensionServiceApi.class) {
                if (instance == null)
                    instance = new PensionServiceApi();
            }
        }
        return instance;
    }

    /**
     * 解绑
     * @param certNo
     */
    public void unbind(String certNo, RequestCallback callback) {
        // unbind is restrictBind with isBind "0"; no other isBind value is sent by the code shown
        // here.
        restrictBind(certNo, "0", callback);
    }

    /**
     * 解绑或限制绑定卡
     * @param certNo
     * @param isBind 0:解绑
     * @param callback
     */
    private void restrictBind(String certNo, String isBind, RequestCallback callback) {
        // The current user's uid goes out as registerId, and certNo as zjhm.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("registerId", UserManager.getInstance().getCurrentUser().uid);
        request.addParam("zjhm", certNo);
        request.addParam("isBind", isBind);
        httpClient.get("https://www.api.example/neohealthcloud-user/api/user/restrictBind", request, callback);
    }

    public void getJdInfo(RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        httpClient.get("https://www.api.example/neohealthcloud-user/api/medicalService/getJdInfo", request, callback);
    }

    public void getJwInfo(String jdcode, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("jdId", jdcode);
        httpClient.get("https://www.api.example/neohealthcloud-user/api/medicalService/getJwInfo", request, callback);
    }

    /**
     * Copies each field of the address into a body parameter; address must be non-null, and field
     * values are passed as they are.
     */
    public void saveAddress(PensionServiceAddress address, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("userId", UserManager.getInstance().getCurrentUser().uid);
        request.addBodyParam("personName", address.lxr);
        request.addBodyParam("phone", address.lxr_lxdh);
        request.addBodyParam("qx", address.qx);
        request.addBodyParam("qxcode", address.qxcode);
        request.addBodyParam("jd", address.jd);
        request.addBodyParam("jdcode", address.jdcode);
        request.addBodyParam("jw", address.jw);
        request.addBodyParam("jwcode", address.jwcode);
        // id is sent only when non-empty, so an address without one goes up with no id key at all.
        if (!TextUtils.isEmpty(address.id))
            request.addBodyParam("id", address.id);
        request.addBodyParam("mph", address.mph);
        request.addBodyParam("isDefault", address.isdefault);

        httpClient.post("https://www.api.example/neohealthcloud-user/api/medicalService/saveAddressInfo", request, callback);
    }

    public void uploadEntity(PensionUploadEntity entity, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // The entity itself is the request body; no user id is added here.
        request.setBody(entity);
        httpClient.post("https://www.api.example/neohealthcloud-user/api/user/upload", request, callback);
    }

    public void cancelOrder(String orderId, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("userId", UserManager.getInstance().getCurrentUser().uid);
        request.addParam("orderNo", orderId);
        // Sent as an HTTP DELETE with userId and orderNo added through addParam.
        httpClient.delete("https://www.api.example/neohealthcloud-user/api/medicalService/cancleOrder", request, callback);
    }

    public void getCurrentOrderList(Map params, int type, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // The caller's raw Map is added first, then userId and type; type goes out as its decimal
        // string, so 2 becomes "2".
        request.addParams(params);
        request.addParam("userId", UserManager.getInstance().getCurrentUser().uid);
        request.addParam("type", String.valueOf(type));
        httpClient.get("https://www.api.example/neohealthcloud-user/api/medicalService/currentOrderList", request, callback);
    }

    /**
     * Same endpoint and parameter as MedicalServiceApi.getAddressInfo, but sent through this
     * instance's shared client.
     */
    public void getAddressInfo(RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("userId", UserManager.getInstance().getCurrentUser().uid);
        httpClient.get("https://www.api.example/neohealthcloud-user/api/medicalService/getAddressInfo", request, callback);
    }

    public void deleteAddress(String addressId, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("userId", UserManager.getInstance().getCurrentUser().uid);
        request.addParam("id", addressId);
        // Deletion needs both the current user's uid and the address id.
        httpClient.delete("https://www.api.example/neohealthcloud-user/api/medicalService/delAddressInfo", request, callback);
    }

}
