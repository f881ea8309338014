/*
 * Handles showActionBar by calling onActionBarShow on the action bar controller. It replies with
 * successMsg or errorMsg from the result, or with nulInterface without a controller, using the
 * "showActionBar" key.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;

final class ShowActionBarHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    ShowActionBarHandler(WondersJsWebView webView)
    {

        this.webView = webView;
    }

    @Override
    public void handle(String data, CallBackFunction function)
    {
        // Every reply reads the callback back from the map, so this key must match the get calls
        // below.
        webView.functionMap.put("showActionBar", function);
        if (webView.mActionBarControllorInterface == null)
        {
            webView.functionMap.get("showActionBar").onCallBack(webView.nulInterface);
        }
        else
        {
            if (webView.mActionBarControllorInterface.onActionBarShow())
            {
                webView.functionMap.get("showActionBar").onCallBack(webView.successMsg);
            }
            else
            {
                webView.functionMap.get("showActionBar").onCallBack(webView.errorMsg);
            }
        }

    }
}
