/*
 * Handles hideTitleBar through the same controller interface as the action bar handlers. It calls
 * onTitleBarHide and replies with successMsg or errorMsg, or with nulInterface when no controller
 * is set.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;

final class HideTitleBarHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    HideTitleBarHandler(WondersJsWebView webView)
    {

        this.webView = webView;
    }

    @Override
    public void handle(String data, CallBackFunction function)
    {
        webView.functionMap.put("hideTitleBar", function);
        // The null check uses the action bar interface because title bar and action bar calls
        // share one controller.
        if (webView.mActionBarControllorInterface == null)
        {
            webView.functionMap.get("hideTitleBar").onCallBack(webView.nulInterface);
        }
        else
        {
            if (webView.mActionBarControllorInterface.onTitleBarHide())
            {
                webView.functionMap.get("hideTitleBar").onCallBack(webView.successMsg);
            }
            else
            {
                webView.functionMap.get("hideTitleBar").onCallBack(webView.errorMsg);
            }
        }

    }
}
