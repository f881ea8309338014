// Stand-in for the YFT ("永付通") payment client (com.belvalin.yftpay, a vendor library no registry
// serves). No payment screen is opened and no network is used: every payment is answered at once
// through the response listener as not available, so nothing is ever paid.
package com.belvalin.yftpay;

import android.app.Activity;

import com.belvalin.yftpay.callback.IPayResponse;
import com.belvalin.yftpay.entities.PayEntity;

public class YFTPayClient {

    private static final YFTPayClient INSTANCE = new YFTPayClient();
    private static IPayResponse response;

    public static void init(Activity activity, String key, String appId) {
    }

    public static void setOnResponse(IPayResponse onResponse) {
        response = onResponse;
    }

    public static YFTPayClient getInstance() {
        return INSTANCE;
    }

    public void pay(PayEntity payEntity) {
        if (response != null) {
            response.onResp(null, "永付通支付不可用");
        }
    }
}
