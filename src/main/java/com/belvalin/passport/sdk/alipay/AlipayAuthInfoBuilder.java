package com.belvalin.passport.sdk.alipay;

import android.app.Activity;

import com.belvalin.passport.sdk.utils.NativeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the unsigned parameter string of an Alipay account-authorization request
 * (key="value" pairs joined by "&"). The caller signs it with privateKey and appends
 * &sign="..."&sign_type="RSA".
 */
public class AlipayAuthInfoBuilder {

    /** PKCS#8 RSA private key (Base64) of the Alipay app, read when a builder is made. */
    public static String privateKey;

    private final String appId;
    private final String pid;
    private final String targetId;

    public AlipayAuthInfoBuilder(Activity activity) {
        appId = NativeUtil.getAlipayAuthAppId(activity);
        pid = NativeUtil.getAlipayAuthPid(activity);
        targetId = NativeUtil.getAlipayAuthTargetId(activity);
        privateKey = NativeUtil.getAlipayAuthRsaPrivate(activity);
    }

    public String build() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("apiname", "com.alipay.account.auth");
        params.put("method", "alipay.open.auth.sdk.code.get");
        params.put("app_id", appId);
        params.put("app_name", "mc");
        params.put("biz_type", "openservice");
        params.put("pid", pid);
        params.put("product_id", "APP_FAST_LOGIN");
        params.put("scope", "kuaijie");
        params.put("target_id", targetId);
        params.put("auth_type", "AUTHACCOUNT");
        params.put("sign_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append("=\"").append(entry.getValue()).append('"');
        }
        return sb.toString();
    }
}
