package mobile.wonders.octopus.webcontainer;

import mobile.wonders.octopus.webcontainer.util.ShakeListener;

/**
 * Answers the page's "startShake" call on the first shake, and stops listening.
 */
final class ShakeCallback implements ShakeListener.OnShakeListener {

    final StartShakeHandler handler;

    ShakeCallback(StartShakeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onShake() {
        WondersJsWebView webView = handler.webView;
        webView.sensorManager.unregisterListener(webView.shakeListener);
        webView.functionMap.get("startShake").onCallBack(webView.successMsg);
    }
}
