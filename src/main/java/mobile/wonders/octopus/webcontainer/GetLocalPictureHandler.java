/*
 * Asks the system for an openable JPEG image for a getLocalPicture bridge call, using request code
 * 863003 and no chooser. The reply comes later through the stored callback. Only if starting the
 * activity throws, for any reason, does the page get an immediate 404 FilePathInfo with an empty
 * path.
 */
package mobile.wonders.octopus.webcontainer;

import android.content.Intent;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.po.FilePathInfo;

final class GetLocalPictureHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    GetLocalPictureHandler(WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(String data, CallBackFunction function)
    {
        webView.functionMap.put("getLocalPicture", function);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/jpeg");
        try
        {
            webView.mActivity.startActivityForResult(intent, 863003);
        }
        catch (Exception e)
        {
            webView.functionMap.get("getLocalPicture").onCallBack(
                    webView.gson.toJson(new FilePathInfo("404", "未安装图片选择器", "")));
        }
    }
}
