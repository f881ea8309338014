// Stand-in for the WD checkout payment SDK (cn.wd.checkout.api, a vendor jar no registry serves).
// No payment is made and no network is used: every request is answered as cancelled, so nothing is
// ever paid. A test may set the result that the next requests get with setStandInResult.
package cn.wd.checkout.api;

import android.app.Activity;

import java.util.Map;

public class WDPay {

    private static final WDPay INSTANCE = new WDPay();
    private static WDPayResult standInResult;

    public static WDPay getInstance(Activity activity) {
        return INSTANCE;
    }

    /** For tests: the result later requests receive; null goes back to answering cancelled. */
    public static void setStandInResult(WDPayResult result) {
        standInResult = result;
    }

    public void reqPayAsync(WDReqParams.WDChannelTypes channelType, String submerno, String title,
            String goodsDesc, long amount, String orderNo, String orderDesc,
            Map<String, String> optional, WDCallBack callback) {
        WDPayResult result = standInResult;
        if (result == null) {
            result = new WDPayResult("CANCEL", "", "");
        }
        callback.done(result);
    }
}
