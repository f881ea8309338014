/*
 * Replies to a getHDUserInfo bridge call with the channelId, sId and apiId held on the web view,
 * wrapped in a JSON HDUserInfo. All three must be non-null for a 200 reply. If any one is null,
 * the reply is 404 and all three fields are empty strings, so partial values are never sent.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.po.HDUserInfo;

/**
 * 获取汇道用户信息
 */
final class GetHDUserInfoHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    GetHDUserInfoHandler(final WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(final String data, final CallBackFunction function)
    {
        webView.functionMap.put("getHDUserInfo", function);

        if (webView.channelId != null && webView.sId != null && webView.apiId != null)
        {
            webView.functionMap.get("getHDUserInfo").onCallBack(
                    webView.gson.toJson(new HDUserInfo("200", "success", webView.channelId,
                            webView.sId, webView.apiId)));
        }
        else
        {
            webView.functionMap.get("getHDUserInfo").onCallBack(
                    webView.gson.toJson(new HDUserInfo("404", "获取汇道用户信息失败",
                            "", "", "")));
        }
    }
}
