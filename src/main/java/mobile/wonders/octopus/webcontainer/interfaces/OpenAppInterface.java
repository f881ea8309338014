package mobile.wonders.octopus.webcontainer.interfaces;

import android.app.Activity;

import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;

/**
 * Opens an app for the page's "openApp" call; data is the page's request and function answers it.
 */
public interface OpenAppInterface {

    void onOpenApp(Activity activity, String data, CallBackFunction function);
}
