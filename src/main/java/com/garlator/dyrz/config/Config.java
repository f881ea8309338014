package com.garlator.dyrz.config;

/**
 * Addresses of the DYRZ server: server_url (production) or server_url_t (test, for
 * DYRZSDK.BUILD_DEBUG), then server_version, then the service path. The hosts are placeholders to
 * be replaced by the ones given with the app's DYRZ contract; the system property
 * "healthcloud.server" redirects every request (see HttpClient.serverUrl).
 */
public class Config {

    public static final String server_url = "https://dyrz.example";
    public static final String server_url_t = "https://dyrz-test.example";
    public static final String server_version = "/api/v1";

    public static final String auth_mobile = "/auth/mobile";
    public static final String auth_bank = "/auth/bank";
    public static final String auth_face = "/auth/face";
    public static final String auth_alipay = "/auth/alipay";
    public static final String auth_eid = "/auth/eid";
    public static final String auth_token = "/auth/token";
}
