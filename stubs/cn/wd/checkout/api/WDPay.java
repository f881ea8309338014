// Stand-in for the WD checkout payment SDK (cn.wd.checkout.api, a vendor jar no registry serves).
// No payment is made and no network is used: every request is answered as cancelled, so nothing is
// ever paid.
package cn.wd.checkout.api;

import android.app.Activity;

import java.util.Map;

public class WDPay {

    private static final WDPay INSTANCE = new WDPay();

    public static WDPay getInstance(Activity activity) {
        return INSTANCE;
    }

    public void reqPayAsync(WDReqParams.WDChannelTypes channelType, String submerno, String title,
            String goodsDesc, long amount, String orderNo, String orderDesc,
            Map<String, String> optional, WDCallBack callback) {
        callback.done(new WDPayResult("CANCEL", "", ""));
    }
}
