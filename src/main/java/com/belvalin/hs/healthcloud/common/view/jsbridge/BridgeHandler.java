package com.belvalin.hs.healthcloud.common.view.jsbridge;

/**
 * Native handler that a web page calls by name through the bridge; it answers through callback.
 */
public interface BridgeHandler {

    void handle(String data, BridgeCallback callback);
}
