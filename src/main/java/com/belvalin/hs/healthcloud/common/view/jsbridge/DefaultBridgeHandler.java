package com.belvalin.hs.healthcloud.common.view.jsbridge;

/**
 * Handler for bridge messages sent without a handler name (or with an unknown one): it only
 * acknowledges them.
 */
public class DefaultBridgeHandler implements BridgeHandler {

    @Override
    public void handle(String data, BridgeCallback callback) {
        if (callback != null) {
            callback.onCallBack("DefaultHandler response data");
        }
    }
}
