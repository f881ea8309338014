/*
 * Answers a bridge request asking whether the package named in data is installed, replying with a
 * JSON InstalledPackageInfo. A null argument gets code 404. Otherwise the code is 200 for both
 * outcomes and only the boolean flag tells whether the app exists, so callers must read the flag,
 * not the code.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.po.InstalledPackageInfo;

final class CheckAppInstallHandler implements BridgeHandler {
    final WondersJsWebView webView;

    CheckAppInstallHandler(WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(String data, CallBackFunction function)
    {
        webView.functionMap.put("checkAppInstall", function);
        // Only null is rejected here; an empty string still goes on to isPkgInstalled.
        if (data == null)
        {
            webView.functionMap.get("checkAppInstall").onCallBack(
                    webView.gson.toJson(new InstalledPackageInfo("404", "传入参数无效！", false)));
        }
        else if (webView.isPkgInstalled(data))
        {
            webView.functionMap.get("checkAppInstall").onCallBack(
                    webView.gson.toJson(new InstalledPackageInfo("200", "success", true)));
        }
        else
        {
            webView.functionMap.get("checkAppInstall").onCallBack(
                    webView.gson.toJson(new InstalledPackageInfo("200",
                            "该程序未安装！", false)));
        }
    }
}
