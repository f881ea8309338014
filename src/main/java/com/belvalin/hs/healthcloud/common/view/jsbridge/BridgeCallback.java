package com.belvalin.hs.healthcloud.common.view.jsbridge;

/**
 * Receives the answer of the other side of the bridge (a string, usually JSON).
 */
public interface BridgeCallback {

    void onCallBack(String data);
}
