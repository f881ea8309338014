/*
 * Reports connectivity for a getNetworkStatus bridge call as a JSON NetworkStatusInfo. When an
 * activity exists and NetworkUtil says the device is connected, the type code is mapped to a
 * label, stored in webView.networkType and sent with code 200 and a true flag. Otherwise the reply
 * is 404 with a false flag, and networkType keeps its earlier value.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.po.NetworkStatusInfo;
import mobile.wonders.octopus.webcontainer.util.NetworkUtil;

/**
 * 获取网络状态
 */
final class GetNetworkStatusHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    GetNetworkStatusHandler(final WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(final String data, final CallBackFunction function)
    {
        webView.functionMap.put("getNetworkStatus", function);
        if (webView.mActivity != null && NetworkUtil.isNetworkConnected(webView.mActivity))
        {
                // Type 1 maps to wifi and 2 maps to 3G. Any other type gets the label disconnect,
                // which is still sent with code 200 and a true flag.
                switch (NetworkUtil.getNetworkType(webView.mActivity))
                {
                    case 1:
                        webView.networkType = "wifi";
                        break;
                    case 2:
                        webView.networkType = "3G";
                        break;
                    default:
                        webView.networkType = "disconnect";
                }

                webView.functionMap.get("getNetworkStatus").onCallBack
                        (
                                webView.gson.toJson(new NetworkStatusInfo("200", "请求成功",
                                        true, webView.networkType))
                        );
        }
        else
        {
            webView.functionMap.get("getNetworkStatus").onCallBack(webView.gson.toJson(
                    new NetworkStatusInfo("404", "请求失败", false, "未连接")));
        }
    }
}
