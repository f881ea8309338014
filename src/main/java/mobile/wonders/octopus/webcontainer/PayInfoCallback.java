/*
 * Turns an activity result from a payment screen into a JSON PayCallBackInfo and hands it to
 * processPayResult with the flag true. Only request code 1732 is handled. Nothing is sent unless a
 * payWithYFT callback is stored in functionMap.
 */
package mobile.wonders.octopus.webcontainer;

import android.app.Activity;
import android.content.Intent;

import mobile.wonders.octopus.webcontainer.interfaces.PayCallInfoInterface;
import mobile.wonders.octopus.webcontainer.po.PayCallBackInfo;

final class PayInfoCallback implements PayCallInfoInterface
{
    final WondersJsWebView webView;

    PayInfoCallback(WondersJsWebView webView)
    {
    
        this.webView = webView;
    }

    @Override
    public void onPayBack(int requestCode, int resultCode, Intent data)
    {
    
        if (requestCode == 1732)
        {
    
            // Result codes other than OK and canceled send nothing.
            if (resultCode == Activity.RESULT_OK)
            {
                // With RESULT_OK, data and its extras must be non-null. Any missing extra comes
                // back null and is passed on as null.
                String str = data.getExtras().getString("pay_result");
                String errstr = data.getExtras().getString("error_msg");
                String errcode = data.getExtras().getString("extra_msg");
    
                // When error_msg equals this fixed text, ignoring case, that text also replaces
                // extra_msg as the code field. Otherwise the three extras are passed as they are.
                if (errstr != null && errstr.equalsIgnoreCase("易支付未安装"))
                {
                    if (webView.functionMap.get("payWithYFT") != null)
                    {
                        String result = webView.gson.toJson(new PayCallBackInfo(str, "易支付未安装", "易支付未安装"));
                        webView.processPayResult(result, true);
    
                    }
                }
                else
                {
                    if (webView.functionMap.get("payWithYFT") != null)
                    {
                        String result = webView.gson.toJson(new PayCallBackInfo(str, errstr, errcode));
                        webView.processPayResult(result, true);
                    }
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                if (webView.functionMap.get("payWithYFT") != null)
                {
                    // A cancel always produces the same fixed record, whatever the intent holds.
                    String result = webView.gson.toJson(new PayCallBackInfo("cancel", "用户取消", ""));
                    webView.processPayResult(result, true);
                }
            }
        }
    }
}
