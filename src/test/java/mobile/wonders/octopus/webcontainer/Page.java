package mobile.wonders.octopus.webcontainer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import java.lang.reflect.Method;
import org.json.JSONObject;
import org.json.JSONTokener;

/** What an H5 page does with the container's JS bridge: call a native handler and read the answer. */
final class Page {
    private static final String DISPATCH = "window.WebViewJavascriptBridge._handleMessageFromNative(";

    private Page() {
    }

    /** The page has loaded: the container installs the bridge. */
    static void loaded(WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WebViewJavascriptBridge.callHandler(handler, data, callback) as the bridge script posts it. */
    static void calls(WebView web, String handler, String data, String callbackId) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidBridge");
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", callbackId).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message the container sent to the page: {responseId, responseData}. */
    static JSONObject lastAnswer(WebView web) throws Exception {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        String quoted = script.substring(script.indexOf(DISPATCH) + DISPATCH.length(), script.lastIndexOf(')'));
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }
}
