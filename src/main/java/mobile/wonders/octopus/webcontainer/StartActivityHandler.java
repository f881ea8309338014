/*
 * Starts an explicit activity named in a startTheActivity bridge call and passes it string extras.
 * gson parses data into an ActivityInfo with a package name, an activity class name and an
 * optional list of key/value pairs. The page gets successMsg once startActivity returns. It gets a
 * 404 BaseInfo if building or starting the intent throws, or when the activity, package or class
 * name is missing.
 */
package mobile.wonders.octopus.webcontainer;

import android.content.ComponentName;
import android.content.Intent;

import java.net.URLDecoder;
import java.util.List;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.po.ActivityInfo;
import mobile.wonders.octopus.webcontainer.po.BaseInfo;
import mobile.wonders.octopus.webcontainer.po.JSMap;
import mobile.wonders.octopus.webcontainer.util.LogUtil;

/**
 * 启动Activity
 */
final class StartActivityHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    StartActivityHandler(final WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(final String data, final CallBackFunction function)
    {
        LogUtil.e("startTheActivity result", data);
        webView.functionMap.put("startTheActivity", function);
        ActivityInfo info = webView.gson.fromJson(data, ActivityInfo.class);
        // When gson returns null, as it does for null or empty input, all three values stay null
        // and the request goes to the 404 branch below.
        String packageName = info != null ? info.getPackageName() : null;
        String activityName = info != null ? info.getActivityName() : null;
        List<JSMap> jsMaps = info != null ? info.getJsMaps() : null;
        if (webView.mActivity != null && activityName != null && packageName != null)
        {
            try
            {
                ComponentName cn = new ComponentName(packageName, activityName);
                Intent intent = new Intent();
                intent.setComponent(cn);
                if (jsMaps != null && jsMaps.size() > 0)
                {
                    String key;
                    String value;
                    for (JSMap jsMap : jsMaps)
                    {
                        // Keys and values must arrive URL-encoded: + becomes a space and %XX
                        // escapes are decoded as UTF-8. A malformed escape throws into the catch
                        // before startActivity runs.
                        key = URLDecoder.decode(jsMap.getKey(), "UTF-8");
                        value = URLDecoder.decode(jsMap.getValue(), "UTF-8");
                        intent.putExtra(key, value);
                    }
                }
                webView.mActivity.startActivity(intent);
                webView.functionMap.get("startTheActivity").onCallBack(webView.successMsg);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                webView.functionMap.get("startTheActivity").onCallBack(
                        webView.gson.toJson(new BaseInfo("404", "跳转异常，可能是要跳转的Activity无法找到")));
            }
        }
        else
        {
            webView.functionMap.get("startTheActivity").onCallBack(webView.gson.toJson(
                    new BaseInfo("404", "Activity为空")));
        }
    }
}
