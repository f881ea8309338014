/*
 * Handles the hideActionBar bridge call by asking the action bar controller to hide the bar. It
 * replies through the stored callback with successMsg or errorMsg, from the boolean result, or
 * with nulInterface when no controller is set.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;

final class HideActionBarHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    HideActionBarHandler(WondersJsWebView webView)
    {
        this.webView = webView;
    }

    @Override
    public void handle(String data, CallBackFunction function)
    {
        // Storing first replaces any earlier callback under this key; each reply is read back from
        // the map.
        webView.functionMap.put("hideActionBar", function);
        if (webView.mActionBarControllorInterface == null)
        {
            webView.functionMap.get("hideActionBar").onCallBack(webView.nulInterface);
        }
        else
        {
            if (webView.mActionBarControllorInterface.onActionBarHide())
            {
                webView.functionMap.get("hideActionBar").onCallBack(webView.successMsg);
            }
            else
            {
                webView.functionMap.get("hideActionBar").onCallBack(webView.errorMsg);
            }
        }

    }
}
