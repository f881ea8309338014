/*
 * Handles a closeWindow bridge call by handing the host activity to closePageInterface.onClose,
 * which decides how the page is closed. The page gets successMsg after onClose returns,
 * nulInterface when no close interface is set, or a 404 JSON BaseInfo when there is no activity.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.po.BaseInfo;

final class CloseWindowHandler implements BridgeHandler
{
    final WondersJsWebView webView;
    CloseWindowHandler(WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(String data, CallBackFunction function)
    {
        webView.functionMap.put("closeWindow", function);
        try
        {
            if (webView.mActivity != null)
            {
                if (webView.closePageInterface != null)
                {
                    // onClose runs before the success reply, so if it throws, the catch below
                    // sends the 404 reply instead of success.
                    webView.closePageInterface.onClose(webView.mActivity);
                    webView.functionMap.get("closeWindow").onCallBack(webView.successMsg);
                }
                else
                {
                    webView.functionMap.get("closeWindow").onCallBack(webView.nulInterface);
                }
            }
            else
            {
                webView.functionMap.get("closeWindow").onCallBack(
                        webView.gson.toJson(new BaseInfo("404", "Activity为空")));
            }
        }
        catch (Exception e)
        {
            // Exceptions from onClose end up here too, so the page still gets a 404 reply.
            e.printStackTrace();
            webView.functionMap.get("closeWindow").onCallBack(
                    webView.gson.toJson(new BaseInfo("404", "异常")));
        }
    }
}
