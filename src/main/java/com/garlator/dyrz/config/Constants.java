package com.garlator.dyrz.config;

/**
 * Keys issued with the app's DYRZ and Alipay contracts. None is known here: each value is empty
 * until the app fills it in, and a request made without them ends with code 3002.
 * server_cert / server_cert_t: the X.509 certificate (Base64 DER) of the production / test server,
 * used to encrypt requests and check the signature of answers.
 * ALIPAY_PID / ALIPAY_APPID: the Alipay partner id and app id of the Alipay sign-in.
 * RSA_PRIVATE2: the Alipay signing key (PKCS#8, RSA2), 3DES-encrypted for SSLUtils.des3decode.
 */
public class Constants {

    public static String server_cert = "";
    public static String server_cert_t = "";

    public static String ALIPAY_PID = "";
    public static String ALIPAY_APPID = "";

    public static String RSA_PRIVATE2 = "";
}
