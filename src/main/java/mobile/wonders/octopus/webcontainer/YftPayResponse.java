/*
 * Payment response listener that reports only messages: a non-null message becomes a fail
 * PayCallBackInfo sent to processPayResult with the flag true, and a null message sends nothing,
 * whatever the result.
 */
package mobile.wonders.octopus.webcontainer;

import com.belvalin.yftpay.callback.IPayResponse;

import mobile.wonders.octopus.webcontainer.po.PayCallBackInfo;

final class YftPayResponse implements IPayResponse
{
    final WondersJsWebView webView;

    YftPayResponse(WondersJsWebView webView)
    {
    
        this.webView = webView;
    }

    @Override
    public void onResp(String result, String message)
    {
        if (message != null)
        {
            String resultstr = webView.gson.toJson(new PayCallBackInfo("fail", message, ""));
            webView.processPayResult(resultstr, true);
        }
    }

}
