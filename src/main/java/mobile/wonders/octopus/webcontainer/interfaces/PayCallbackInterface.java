package mobile.wonders.octopus.webcontainer.interfaces;

import mobile.wonders.octopus.webcontainer.jsbridge.CallBackFunction;

/**
 * Handles a payment result (JSON) instead of the web container; function answers the page.
 */
public interface PayCallbackInterface {

    void afterPay(String resultJson, CallBackFunction function);
}
