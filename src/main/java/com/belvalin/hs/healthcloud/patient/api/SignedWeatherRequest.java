package com.belvalin.hs.healthcloud.patient.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.error.HeaderItem;
import com.belvalin.hs.healthcloud.patient.entity.ActionData;
import com.belvalin.hs.healthcloud.patient.entity.User;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One API request: url, method and parameters, sent with the signed headers of the current user.
 * Query parameters always go into the url. Plain parameters (addParam) go into the url of a GET
 * or DELETE and into the form of a POST or PUT. Form parameters go into the form (or the url of a
 * GET). A JSON body (setBody, or the addBodyParam fields) is sent as application/json; on a GET
 * its fields go into the url. Null values are left out.
 */
public class SignedWeatherRequest {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private String url;
    private String method = "GET";
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> queryParams = new LinkedHashMap<>();
    private final Map<String, String> formParams = new LinkedHashMap<>();
    private final Map<String, Object> bodyParams = new LinkedHashMap<>();
    private Object body;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addParams(Map<String, String> map) {
        if (map != null) params.putAll(map);
    }

    public void addQueryParam(String key, String value) {
        queryParams.put(key, value);
    }

    public void addFormParam(String key, String value) {
        formParams.put(key, value);
    }

    public void addBodyParam(String key, Object value) {
        bodyParams.put(key, value);
    }

    public void setBody(Object body) {
        this.body = body;
    }

    /**
     * Signing headers of the current user: timestamp always; uid, token and sign (md5 of uid,
     * token, timestamp and the user's key) when the user has a token.
     */
    public ArrayList<HeaderItem> getHeaders() {
        ArrayList<HeaderItem> headers = new ArrayList<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        headers.add(new HeaderItem("timestamp", timestamp));
        User user = UserManager.getInstance().getCurrentUser();
        if (!TextUtils.isEmpty(user.token)) {
            headers.add(new HeaderItem("uid", user.uid));
            headers.add(new HeaderItem("token", user.token));
            headers.add(new HeaderItem("sign", md5(user.uid + user.token + timestamp + user.key)));
        }
        return headers;
    }

    /**
     * Builds the OkHttp request. method and url default to the ones set on this request.
     */
    public Request buildRequest(String method, String url) {
        method = (method != null ? method : this.method).toUpperCase();
        HttpUrl.Builder urlBuilder = HttpUrl.get(url != null ? url : this.url).newBuilder();
        boolean hasBody = !"GET".equals(method);
        Object json = body != null ? body : (bodyParams.isEmpty() ? null : bodyParams);
        addQuery(urlBuilder, queryParams);
        RequestBody requestBody = null;
        if (!hasBody) {
            addQuery(urlBuilder, params);
            addQuery(urlBuilder, formParams);
            if (json != null) {
                for (Map.Entry<String, Object> e : ((JSONObject) JSON.toJSON(json)).entrySet()) {
                    if (e.getValue() != null) urlBuilder.addQueryParameter(e.getKey(), e.getValue().toString());
                }
            }
        } else if (json != null) {
            addQuery(urlBuilder, params);
            requestBody = RequestBody.create(JSON_TYPE, JSON.toJSONString(json));
        } else if ("DELETE".equals(method) && formParams.isEmpty()) {
            addQuery(urlBuilder, params);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            addForm(form, params);
            addForm(form, formParams);
            requestBody = form.build();
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).method(method, requestBody);
        for (HeaderItem header : getHeaders()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.build();
    }

    private static void addQuery(HttpUrl.Builder builder, Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (e.getValue() != null) builder.addQueryParameter(e.getKey(), e.getValue());
        }
    }

    private static void addForm(FormBody.Builder builder, Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (e.getValue() != null) builder.add(e.getKey(), e.getValue());
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
