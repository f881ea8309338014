/*
 * Starts shake detection for a startShake bridge call by registering a ShakeListener on the
 * accelerometer at normal delay. The SensorManager and the listener are created only when missing
 * and are kept on the web view, so later calls reuse them. No reply is sent here. The callback is
 * stored under startShake, and the listener gets a ShakeCallback that wraps this handler.
 */
package mobile.wonders.octopus.webcontainer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import mobile.wonders.octopus.webcontainer.jsbridge.BridgeHandler;
import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;
import mobile.wonders.octopus.webcontainer.util.ShakeListener;

final class StartShakeHandler implements BridgeHandler
{
    final WondersJsWebView webView;

    StartShakeHandler(WondersJsWebView webview)
    {
        this.webView = webview;
    }

    @Override
    public final void handle(String data, CallBackFunction function)
    {
        webView.functionMap.put("startShake", function);
        if (webView.sensorManager == null)
        {
            webView.sensorManager = (SensorManager) webView.mActivity.getSystemService(Context.SENSOR_SERVICE);
        }
        if (webView.shakeListener == null)
        {
            webView.shakeListener = new ShakeListener(webView.mActivity, new ShakeCallback(this));
        }
        webView.sensorManager.registerListener(webView.shakeListener,
                webView.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }
}
