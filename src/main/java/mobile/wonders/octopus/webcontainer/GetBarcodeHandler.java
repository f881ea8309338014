/*
 * Opens ScannerActivity with request code 863105 for a getBarcode bridge call and sends no reply
 * itself. The callback is only stored under getBarcode, so the answer has to come from whatever
 * handles that activity result.
 */
package mobile.wonders.octopus.webcontainer;

import android.content.Intent;

import com.google.zxing.octopus.ScannerActivity;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;

final class GetBarcodeHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    GetBarcodeHandler(WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(String data, CallBackFunction function)
    {
        webView.functionMap.put("getBarcode", function);
        Intent intent = new Intent(webView.mActivity, ScannerActivity.class);
        webView.mActivity.startActivityForResult(intent, 863105);
    }
}
