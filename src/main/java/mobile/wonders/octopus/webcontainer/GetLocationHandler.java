/*
 * Answers a getLocation bridge call with the last location that RemoteDataFetcher holds, and asks
 * for no fresh fix. The result overwrites webView.location on every call, even when it is null. A
 * found location is sent with code 200, latitude and longitude. Without one the reply is 404 with
 * both coordinates set to 0.0, so callers must check the code instead of treating 0.0,0.0 as a
 * position.
 */
package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.remote.RemoteDataFetcher;
import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.po.LocationInfo;

/**
 * 获取地理位置
 */
final class GetLocationHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    GetLocationHandler(final WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(final String data, final CallBackFunction function)
    {
        webView.functionMap.put("getLocation", function);
        webView.location = RemoteDataFetcher.getInstance(webView.mActivity).getLastLocation();
        if (webView.location != null)
        {
            webView.functionMap.get("getLocation").onCallBack(
                    webView.gson.toJson(new LocationInfo("200", "获取成功",
                            webView.location.getLatitude(),
                            webView.location.getLongitude()))
            );
        }
        else
        {
            webView.functionMap.get("getLocation").onCallBack(
                    webView.gson.toJson(new LocationInfo("404", "获取位置信息失败", 0.0, 0.0)));
        }
    }
}
