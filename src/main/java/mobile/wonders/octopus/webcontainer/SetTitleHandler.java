/*
 * Handles setTitle by passing the bridge data straight to the title setting interface as the
 * title. It replies with successMsg or errorMsg from the result, or with nulInterface when no
 * interface is set; the callback is stored under "setTitle".
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;

final class SetTitleHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    SetTitleHandler(WondersJsWebView webView)
    {

        this.webView = webView;
    }

    @Override
    public void handle(String title, CallBackFunction function)
    {
        webView.functionMap.put("setTitle", function);
        if (webView.mtitleSettingInterface == null)
        {
            webView.functionMap.get("setTitle").onCallBack(webView.nulInterface);
        }
        else
        {
            // A null or empty title is passed on unchanged; the interface decides whether it
            // counts as success.
            if (webView.mtitleSettingInterface.setTitle(title))
            {
                webView.functionMap.get("setTitle").onCallBack(webView.successMsg);
            }
            else
            {
                webView.functionMap.get("setTitle").onCallBack(webView.errorMsg);
            }
        }

    }
}
