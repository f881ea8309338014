/*
 * Maps a WDPayResult status to a JSON PayCallBackInfo and passes it to the holder's web view
 * through processPayResult with the flag false. "SUCCESS" and "CANCEL" give fixed records. Any
 * other status gives a fail record whose message appends the detail info and whose code field is
 * the error message. A null result or null status gives a fixed fail record.
 */
package mobile.wonders.octopus.webcontainer;

import cn.wd.checkout.api.WDPayResult;

import mobile.wonders.octopus.webcontainer.po.PayCallBackInfo;

final class PayResultRunnable implements Runnable
{
    final PayContext   holder;
    private final WDPayResult result;

    PayResultRunnable(PayContext holder, WDPayResult result)
    {
    
        this.holder = holder;
        this.result = result;
    }

    @Override
    public void run()
    {
        String resultStr;
        if (result != null && result.getResult() != null)
        {
            String status = result.getResult();
            // The comparison is case-sensitive, so e.g. "success" falls through to the fail
            // branch.
            if (status.equals("SUCCESS"))
            {
                resultStr = holder.webView.gson.toJson(new PayCallBackInfo("success", "支付成功！", ""));
                holder.webView.processPayResult(resultStr, false);
            }
            else if (status.equals("CANCEL"))
            {
                resultStr = holder.webView.gson.toJson(new PayCallBackInfo("cancel", "支付取消！", ""));
                holder.webView.processPayResult(resultStr, false);
            }
            else
            {
                // For a status such as "FAIL", the message is the fixed prefix followed by
                // getDetailInfo(), which is "null" if that is null.
                resultStr = holder.webView.gson.toJson(new PayCallBackInfo("fail", "支付失败！ "
                        + result.getDetailInfo(), result.getErrMsg()));
                holder.webView.processPayResult(resultStr, false);
            }
        }
        else
        {
            resultStr = holder.webView.gson
                .toJson(new PayCallBackInfo("fail", "支付失败！", "回调信息为空"));
            holder.webView.processPayResult(resultStr, false);
        }
    	
        
    }

}
