/*
 * Opens the dialer with the number in data filled in for a phoneCall bridge call. ACTION_DIAL
 * leaves placing the call to the user. successMsg is sent as soon as the dialer starts, not when a
 * call is made. With no activity or an empty number, the same 404 BaseInfo about the activity is
 * sent.
 */
package mobile.wonders.octopus.webcontainer;

import android.content.Intent;
import android.net.Uri;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.po.BaseInfo;

/**
 * 拨打电话
 */
final class PhoneCallHandler  implements BridgeHandler
{
    final WondersJsWebView webView;

    PhoneCallHandler(final WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(final String data, final CallBackFunction function)
    {
        webView.functionMap.put("phoneCall", function);
        if (webView.mActivity != null && data.length() > 0)
        {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", data, null));
            webView.mActivity.startActivity(intent);
            webView.functionMap.get("phoneCall").onCallBack(webView.successMsg);
        }
        else
        {
            webView.functionMap.get("phoneCall").onCallBack(
                    webView.gson.toJson(new BaseInfo("404", "Activity为空")));
        }
    }
}
