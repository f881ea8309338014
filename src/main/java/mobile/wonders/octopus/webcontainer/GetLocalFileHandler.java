/*
 * Opens a system chooser for a getLocalFile bridge call, using request code 863002. When the
 * chooser starts, no reply is sent here and the stored callback waits for that result. If no app
 * can handle it, the page gets a 404 FilePathInfo with an empty path and a short toast is shown.
 */
package mobile.wonders.octopus.webcontainer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.po.FilePathInfo;

/**
 * 选择本地文件
 */
final class GetLocalFileHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    GetLocalFileHandler(final WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(final String data, final CallBackFunction function)
    {
        webView.functionMap.put("getLocalFile", function);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try
        {
            webView.mActivity.startActivityForResult(
                    Intent.createChooser(intent, "请选择文件"), 863002);
        }
        catch (ActivityNotFoundException ex)
        {
            webView.functionMap.get("getLocalFile").onCallBack(
                    webView.gson.toJson(new FilePathInfo("404", "未安装文件选择器", ""))
            );
            Toast.makeText(webView.mActivity,
                    "未安装文件选择器", Toast.LENGTH_SHORT).show();
        }
    }
}
