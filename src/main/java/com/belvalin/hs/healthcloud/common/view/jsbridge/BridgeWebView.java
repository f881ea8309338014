/*
 * Carries JSON messages both ways between the loaded page and native code. Outgoing calls from
 * callHandler, and answers to calls from the page, pass through queueMessage. While a page is
 * loading, queueMessage holds them in startupMessages; otherwise it hands them to the page's
 * _handleMessageFromNative. The page posts its messages through send on the AndroidBridge
 * interface, which moves to the main thread and calls handlePageMessage. There a message with a
 * responseId completes a stored callback, and any other message goes to a named or default
 * handler. A null startupMessages means the current page has the script, so messages go straight
 * through.
 */
package com.belvalin.hs.healthcloud.common.view.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView with a two-way message bridge between the page and the app. The page gets
 * window.WebViewJavascriptBridge (callHandler, registerHandler, init) and can call handlers
 * registered here; the app calls handlers the page registered with callHandler. Messages are JSON
 * objects {handlerName, data, callbackId} and answers {responseId, responseData}.
 */
public class BridgeWebView extends WebView {

    private static final String JS_INTERFACE = "AndroidBridge";

    /**
     * The script returns at once if the bridge object already exists, so running it again does not
     * replace the page's registered handlers. It also fires a WebViewJavascriptBridgeReady event
     * on document, so page code can wait for the bridge before using it.
     */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=1,defaultHandler=null;"
            + "function post(m){window." + JS_INTERFACE + ".send(JSON.stringify(m));}"
            + "function call(name,data,cb){var m={data:data};if(name){m.handlerName=name;}"
            + "if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}post(m);}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;},"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){call(name,data,cb);},"
            + "send:function(data,cb){call(null,data,cb);},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);"
            + "if(m.responseId){var c=callbacks[m.responseId];if(c){c(m.responseData);delete callbacks[m.responseId];}return;}"
            + "var respond=function(){};if(m.callbackId){var cid=m.callbackId;"
            + "respond=function(d){post({responseId:cid,responseData:d});};}"
            + "var h=(m.handlerName&&handlers[m.handlerName])||defaultHandler;if(h){h(m.data,respond);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Maps each callbackId sent to the page to its callback. An entry is removed only when the
     * page answers with that id.
     */
    private final Map<String, BridgeCallback> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Messages to the page held back until the bridge script has been installed. */
    private List<String> startupMessages = new ArrayList<>();
    /**
     * Used for messages with no handlerName or with a name that is not registered. After
     * setDefaultHandler(null), such messages are dropped by the null check in handlePageMessage.
     */
    private BridgeHandler defaultHandler = new DefaultBridgeHandler();
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        // JavaScript must be on for both the injected script and the interface calls, so init runs
        // from every constructor.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(name, handler);
        }
    }

    public void unregisterHandler(String name) {
        handlers.remove(name);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /**
     * Calls the handler the page registered under name; callback (may be null) gets its answer.
     */
    public void callHandler(String name, String data, BridgeCallback callback) {
        JSONObject message = new JSONObject();
        try {
            if (name != null) {
                message.put("handlerName", name);
            }
            message.put("data", data);
            if (callback != null) {
                // The counter is incremented before use and joined with the time, so the first
                // call gets an id like "java_cb_1_" followed by the millis.
                String callbackId = "java_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            return;
        }
        queueMessage(message.toString());
    }

    private void queueMessage(String json) {
        if (startupMessages != null) {
            startupMessages.add(json);
        } else {
            dispatchToPage(json);
        }
    }

    private void dispatchToPage(String json) {
        // JSONObject.quote turns the JSON text into a JavaScript string literal. For example,
        // {"data":"a"} becomes "{\"data\":\"a\"}", which the page then reads back with JSON.parse.
        runScript("window.WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json) + ");");
    }

    private void runScript(String script) {
        // evaluateJavascript exists from KitKat on; older versions run the script as a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    /**
     * Called by BridgeWebViewClient when a page starts loading: the new page has no bridge script
     * yet, so messages are held back again until it has loaded.
     */
    void onPageStarted() {
        if (startupMessages == null) {
            startupMessages = new ArrayList<>();
        }
    }

    /**
     * Called by BridgeWebViewClient when a page has finished loading: installs the page side of
     * the bridge and sends the messages queued until then.
     */
    void onPageLoaded() {
        runScript(BRIDGE_JS);
        if (startupMessages != null) {
            List<String> pending = startupMessages;
            // Cleared before dispatching, so any queueMessage call made from here on goes straight
            // to the page. The pending list keeps the order in which messages were queued.
            startupMessages = null;
            for (String json : pending) {
                dispatchToPage(json);
            }
        }
    }

    /**
     * A message from the page: either the answer to one of our calls or a call of a handler.
     */
    private void handlePageMessage(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        // optString with a null fallback gives null when the key is missing. Removing the callback
        // means a second answer with the same id finds nothing and is ignored.
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            BridgeCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                // isNull maps a missing or JSON null value to null rather than the text "null".
                // optString turns other values into text, so {"a":1} arrives as the string
                // {"a":1}.
                callback.onCallBack(message.isNull("responseData") ? null : message.optString("responseData"));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        BridgeCallback responder = new BridgeCallback() {
            @Override
            public void onCallBack(String data) {
                // A page call sent without a callback still gets this responder, so a handler can
                // always answer; the answer is then simply discarded.
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    return;
                }
                // The answer is queued like any call, so it waits for the bridge if a new page has
                // started loading since the request.
                queueMessage(response.toString());
            }
        };
        String name = message.optString("handlerName", null);
        // containsKey makes an unknown name fall back to the default handler instead of a null
        // lookup.
        BridgeHandler handler = name != null && handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
        if (handler != null) {
            handler.handle(message.isNull("data") ? null : message.optString("data"), responder);
        }
    }

    private class JsInterface {

        @JavascriptInterface
        public void send(final String json) {
            // Interface methods run on a WebView background thread. Posting here makes
            // handlePageMessage and the handlers run on the main thread, where callHandler and the
            // page-load hooks also touch the maps and the WebView.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handlePageMessage(json);
                }
            });
        }
    }
}
