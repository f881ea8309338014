package mobile.wonders.octopus.webcontainer;

import cn.wd.checkout.api.WDCallBack;
import cn.wd.checkout.api.WDPayResult;
import cn.wd.checkout.api.WDResult;

/**
 * Receives the outcome of a WDPay request and hands it to the page on the main thread.
 */
final class PayContext implements WDCallBack {

    final WondersJsWebView webView;

    PayContext(WondersJsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void done(WDResult result) {
        webView.mActivity.runOnUiThread(new PayResultRunnable(this, (WDPayResult) result));
    }
}
