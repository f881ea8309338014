/*
 * Routes a payWithYFT bridge call to one of two payment methods on the web view, picked by
 * HuidaoJSSDK.getPayType(). The raw data string is logged and passed on unchanged. For pay types 0
 * and 1 this handler sends no reply itself; the callback is left stored under payWithYFT.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.config.HuidaoJSSDK;
import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.po.PayCallBackInfo;
import mobile.wonders.octopus.webcontainer.util.LogUtil;

/**
 * 页面支付
 */
final class PayHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    PayHandler(final WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(final String data, final CallBackFunction function)
    {
        LogUtil.e("payWithYFT data", data);
        webView.functionMap.put("payWithYFT", function);

        switch (HuidaoJSSDK.getPayType())
        {
            case 0:
                webView.payWithYFT(data);
                break;
            case 1:
                webView.payWithTysyt(data);
                break;
            default:
                // Any pay type other than 0 or 1 is answered at once with status fail, an error
                // message and an empty third field.
                webView.functionMap.get("payWithYFT").onCallBack(
                        webView.gson.toJson(
                                new PayCallBackInfo(
                                        "fail",
                                        "不支持的支付渠道！",
                                        "")));
                break;
        }
    }
}
