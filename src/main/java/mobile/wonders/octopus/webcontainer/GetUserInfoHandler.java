/*
 * Answers the page's getUserInfo bridge call. The callback is stored under "getUserInfo" in
 * functionMap, and the reply goes out at once: nulInterface if no provider is set, the provider's
 * string if it returns one, or errorMsg if it returns null.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.util.LogUtil;

final class GetUserInfoHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    GetUserInfoHandler(WondersJsWebView webView)
    {
    
        this.webView = webView;
    }

    @Override
    public void handle(String data, CallBackFunction function)
    {
    
        webView.functionMap.put("getUserInfo", function);
        if (webView.mUserInfoInterface == null)
        {
            webView.functionMap.get("getUserInfo").onCallBack(webView.nulInterface);
        }
        else
        {
            // The result is also kept in webView.userInfo, so a null result overwrites an earlier
            // value.
            webView.userInfo = webView.mUserInfoInterface.getUserInfo();
            if (webView.userInfo != null)
            {
                LogUtil.e("userinfo", webView.userInfo);
                webView.functionMap.get("getUserInfo").onCallBack(webView.userInfo);
            }
            else
            {
                webView.functionMap.get("getUserInfo").onCallBack(webView.errorMsg);
            }
        }

    }
}
