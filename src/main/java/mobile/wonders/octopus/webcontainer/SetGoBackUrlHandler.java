/*
 * Stores the URL from a setGoBackUrl bridge call in webView.goBackUrl and always replies with
 * successMsg. Null and the empty string both set it to null, so an empty argument clears any
 * earlier URL instead of storing an empty one.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;

/**
 * 设置返回的URL
 */
final class SetGoBackUrlHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    SetGoBackUrlHandler(final WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(final String data, final CallBackFunction function)
    {
        webView.functionMap.put("setGoBackUrl", function);
        if (data == null
                || data.equalsIgnoreCase(""))
        {
            webView.goBackUrl = null;
        }
        else
        {
            webView.goBackUrl = data;
        }
        webView.functionMap.get("setGoBackUrl").onCallBack(webView.successMsg);
    }
}
