/*
 * Handles urlJumpControl by parsing the bridge data as a JSON UrlInfo and asking the URL judge
 * interface to process its url and flag. Success or error is replied through the callback stored
 * under "urlJumpControl", or nulInterface is replied when no judge is set.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.po.UrlInfo;

final class UrlJumpHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    UrlJumpHandler(WondersJsWebView webView)
    {

        this.webView = webView;
    }

    @Override
    public void handle(String data, CallBackFunction function)
    {
        webView.functionMap.put("urlJumpControl", function);
        if (webView.mUrlJudgeInterface == null)
        {
            webView.functionMap.get("urlJumpControl").onCallBack(webView.nulInterface);
        }
        else
        {
            if (data != null)
            {
                // Gson returns null for empty text, e.g. data "", so the null check replies
                // errorMsg. Malformed JSON throws out of handle before any reply.
                UrlInfo url = webView.gson.fromJson(data, UrlInfo.class);
                if (url != null && webView.mUrlJudgeInterface.urlJumpProcess(url.getUrl(), url.getUrlFlag()))
                {
                    webView.functionMap.get("urlJumpControl").onCallBack(webView.successMsg);
                }
                else
                {
                    webView.functionMap.get("urlJumpControl").onCallBack(webView.errorMsg);
                }
            }
            else
            {
                webView.functionMap.get("urlJumpControl").onCallBack(webView.errorMsg);
            }

        }
    }
}
