/*
 * Forwards the openApp bridge call, with its raw data, the activity and the stored callback, to
 * the open-app interface, which then owns the reply. Without that interface it replies
 * nulInterface at once.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;

final class OpenAppHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    OpenAppHandler(WondersJsWebView webView)
    {
    
        this.webView = webView;
    }

    @Override
    public void handle(String data, CallBackFunction function)
    {
    
        webView.functionMap.put("openApp", function);
        if (webView.mOpenAppInterface != null)
        {
            // The callback is passed on rather than invoked here, so the reply may come later or
            // not at all.
            webView.mOpenAppInterface.onOpenApp(webView.mActivity, data, webView.functionMap
                .get("openApp"));
        }
        else
        {
            webView.functionMap.get("openApp").onCallBack(webView.nulInterface);
        }

    }
}
