/*
 * Replies to every checkOS bridge call with a fixed JSON OSInfo holding code 200 and the platform
 * android, and ignores data.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.po.OSInfo;

/**
 * 检查操作系统
 */
final class CheckOSHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    CheckOSHandler(final WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(final String data, final CallBackFunction function)
    {
        webView.functionMap.put("checkOS", function);
        // The callback was just stored under checkOS and is read back here, so the key in the put
        // and in the get must stay the same.
        webView.functionMap.get("checkOS").onCallBack
                (
                        webView.gson.toJson(new OSInfo("200", "success", "android"))
                );
    }
}
