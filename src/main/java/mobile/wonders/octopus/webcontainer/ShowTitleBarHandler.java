/*
 * Handles showTitleBar by calling onTitleBarShow on the shared action bar controller. It replies
 * with successMsg or errorMsg from the result, or with nulInterface without a controller, using
 * the "showTitleBar" key.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;

final class ShowTitleBarHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    ShowTitleBarHandler(WondersJsWebView webView)
    {

        this.webView = webView;
    }

    @Override
    public void handle(String data, CallBackFunction function)
    {
        // Every reply reads the callback back from the map, so this key must match the get calls
        // below.
        webView.functionMap.put("showTitleBar", function);
        if (webView.mActionBarControllorInterface == null)
        {
            webView.functionMap.get("showTitleBar").onCallBack(webView.nulInterface);
        }
        else
        {
            if (webView.mActionBarControllorInterface.onTitleBarShow())
            {
                webView.functionMap.get("showTitleBar").onCallBack(webView.successMsg);
            }
            else
            {
                webView.functionMap.get("showTitleBar").onCallBack(webView.errorMsg);
            }
        }

    }
}
