package mobile.wonders.octopus.webcontainer.jsbridge;

/**
 * Native function the page calls by name through WebViewJavascriptBridge.callHandler; it answers
 * through function.
 */
public interface BridgeHandler {

    void handle(String data, CallBackFunction function);
}
