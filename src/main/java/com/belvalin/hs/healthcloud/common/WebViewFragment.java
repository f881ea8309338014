/*
 * Hosts a WebView in a fragment and adds extra request headers, native alert and confirm dialogs,
 * a retry screen for failed loads, a photo picker for page file inputs, and calls into page
 * JavaScript. Setters store url, cache mode and headers, mostly also in the fragment arguments.
 * setUpWebView, which runs after initViews has found the views, reads url and cache mode back,
 * wires both clients and starts the first load. Navigations pass through path actions, then URL
 * interceptors, then header matching before the WebView may load them itself. Picked files reach
 * the page later through onActivityResult, and JS calls arrive as EventBus events between onCreate
 * and onDestroy.
 */
package com.belvalin.hs.healthcloud.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.PhotoPickCallbacks;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.CacheUtil;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.util.NetworkUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.entity.event.JsFunctionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 具备通用功能的WebView Fragment
 *      支持自定义Header, URL拦截, JS弹窗, 相册选择等功能
 */
public class WebViewFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Parent of the WebView, found in initViews; the error view is shown in it and later removed
     * from it.
     */
    private FrameLayout container;

    /**
     * Pending file-chooser callbacks; only one of the two is set per request, and each is nulled
     * after it receives a value so it is answered at most once.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;

    /**
     * Zero means no color was chosen, so setUpWebView skips applying it.
     */
    private int progressColor;

    private PhotoPicker photoPicker;

    private String url;
    /**
     * Site prefix that decides which URLs get the custom headers; see matchesHeaderUrl.
     */
    private String headerMatchUrl;
    private Map<String, String> headers;
    private boolean cacheAble;
    /**
     * One-shot flag read and cleared by doUpdateVisitedHistory on the next history update.
     */
    private boolean clearHistoryPending;
    /**
     * Set by the retry button and cleared on error or after the retried page finishes.
     */
    private boolean retrying = false; // 是否正在重试
    private boolean needCrop = true;

    private RequestCallback<String> titleCallback;
    private RequestCallback<String> loadCallback;

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_webview, null);
    }

    @Override
    protected void setUpWebView(Bundle bundle) {
        // The picker is limited to one photo because onActivityResult hands only the first picked
        // photo to the page.
        photoPicker = new PhotoPicker(this);
        photoPicker.setMaxCount(1);
        photoPicker.setNeedCrop(needCrop);
        photoPicker.setCropSize(500, 500);

        CacheUtil.initWebView(webView);
        // Appends the app's suffix to the WebView's default user agent instead of replacing it.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + IntentUtils.getUserAgentSuffix(activity));

        // Fires before the clients are installed, so listeners see onStart ahead of any progress
        // or finish event of the first load.
        if (loadCallback != null) loadCallback.onStart();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Clearing after the history update rather than before the load lets the newly
                // loaded page drop every entry before it, so goBack then returns false.
                if (clearHistoryPending) {
                    clearHistoryPending = false;
                    webView.clearHistory();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // webView is null after onDestroy, and a page may still finish loading after that.
                if (webView != null) {
                    if (loadCallback != null) {
                        loadCallback.onSuccess(url);
                        loadCallback.onFinish();
                    }
                    // Only after a retry from the error screen does the error view get removed and
                    // the progress bar hidden.
                    if (retrying) {
                        UiUtils.restoreContent(container);
                        retrying = false;
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Stops the load and blanks the view so that the failed page does not stay visible
                // under the error view.
                view.stopLoading();
                view.clearView();
                if (titleCallback != null) titleCallback.onError(new ApiException(errorCode, description));
                if (loadCallback != null) loadCallback.onError(new ApiException(errorCode, description));
                retrying = false;

                // Picks text and icon by connectivity, for example a generic network-error notice
                // when online and a no-network notice when offline.
                boolean isOnline = NetworkUtils.isNetworkAvailable(activity);
                String tip = activity.getString(isOnline ? R.string.notice_network_error : R.string.notice_no_network);
                int resId = isOnline ? R.mipmap.ic_network_failed : R.mipmap.ic_no_network;

                UiUtils.showNetworkError(container, tip, resId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry reloads the current page; retrying tells onPageFinished to
                        // take the error view down once it loads.
                        webView.reload();
                        retrying = true;
                        if (loadCallback != null) loadCallback.onStart();
                    }
                });
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Map<String, String> heads = request.getRequestHeaders();
                // The extra headers are merged into the map taken from the request before the
                // default handling returns its response.
                if (headers != null && matchesHeaderUrl(url)) {
                    heads.putAll(headers);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // WebViewClient's default forwards this overload to the String one below, so both
                // reach the same routing.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // currentUrl is recorded before any routing, so it also holds URLs consumed by
                // path actions or interceptors.
                currentUrl = url;
                String path = Uri.parse(url).getPath();

                // Paths are compared exactly as Uri.getPath returns them, without query; a
                // registered path is consumed even when its action is null.
                if (pathActions.containsKey(path)) {
                    Runnable pathAction = pathActions.get(path);
                    if (pathAction != null) {
                        pathAction.run();
                    }
                    return true;
                }

                // 拦截器返回false时, 该url被消费
                for (UrlInterceptor interceptor : urlInterceptors) {
                    // The first interceptor returning false stops the loop and the WebView does
                    // not load the URL; all must return true for routing to continue.
                    if (!interceptor.intercept(url)) return true;
                }

                if (URLUtil.isValidUrl(url)) {
                    try {
                        Uri uri = Uri.parse(url);
                        Set<String> paramKeys = IntentUtils.getQueryParameterNames(uri);
                        Map<String, String> paramMap = null;
                        if (paramKeys != null) {
                            paramMap = new HashMap<>();
                            for (String key : paramKeys) {
                                paramMap.put(key, uri.getQueryParameter(key));
                            }
                        }

                        // photo_need_crop=0 turns cropping off; any other value, empty included,
                        // turns it on; without the parameter the picker keeps its current setting.
                        if (paramMap != null && paramMap.containsKey("photo_need_crop")) {
                            if ("0".equals(paramMap.get("photo_need_crop"))) {
                                photoPicker.setNeedCrop(false);
                            } else {
                                photoPicker.setNeedCrop(true);
                            }
                        }
                    } catch (Exception ex) {
                    }

                    if (matchesHeaderUrl(url)) {
                        // Loads the URL with the custom headers and returns true so the WebView
                        // does not also start its own load without them.
                        webView.loadUrl(url, headers);
                        return true;
                    }

                    // Returning false lets the WebView load a valid URL that does not match as a
                    // normal navigation.
                    return false;
                }
                // URLs that URLUtil does not accept as valid, such as custom schemes, are handed
                // to IntentUtils instead of the WebView.
                IntentUtils.openUrl(activity, url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // Returning true means the page waits until result is confirmed or cancelled; the
                // dialog confirms on its button and cancels on any dismissal.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        UiUtils.showAlertDialog(activity, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                result.confirm();
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                result.cancel();
                            }
                        });
                    }
                });
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The cancel button has no listener of its own; the dismiss listener is
                        // what cancels the result when the dialog closes without confirmation.
                        UiUtils.showConfirmDialog(activity, "确认", message, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                result.confirm();
                            }
                        }, "取消", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                result.cancel();
                            }
                        });
                    }
                });
                return true;
            }

            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden at 100 and shown for any lower value, so each new load makes the bar
                // reappear.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // The bar runs five points ahead of the reported progress, for example 0 shows 5
                // and 40 shows 45.
                progressBar.setProgress(newProgress+5);
                super.onProgressChanged(view, newProgress);
                if (loadCallback != null) {
                    // Reported as newProgress out of a total of 100.
                    loadCallback.onProgress(100L, newProgress, false);
                }
            }

            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleCallback != null){
                    titleCallback.onSuccess(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is kept until onActivityResult delivers the picked photo or null.
                uploadMessageArray = filePathCallback;
                photoPicker.open();
                return true;
            }

            // These overloads carry no @Override because WebChromeClient's public API does not
            // declare them; they store the single-Uri callback in uploadMessage.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                photoPicker.open();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                photoPicker.open();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                photoPicker.open();
            }

        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming every long click keeps the WebView's default long-press behaviour from
                // running.
                return true; // 禁止长按功能
            }
        });

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Reads back what setUrl and setCacheable stored; cache defaults to on when the key is
            // absent.
            url = arguments.getString("url");
            cacheAble = arguments.getBoolean("cache_able", true);
            setCacheable(cacheAble);
            // Headers come from the field, not from the arguments, so setHeaders must run before
            // this to apply to the first load.
            webView.loadUrl(url, headers);

            // Reapplies a color set before the progress bar existed, since setProgressColor only
            // stores it in that case.
            if (progressColor != 0) setProgressColor(progressColor);
        }

        LogUtils.debug("kim->loadUrl:" + url);
    }

    @Override
    protected void initViews() {
        webView = findView(R.id.webView);
        progressBar = findView(R.id.webview_progressBar);
        // The WebView's parent is kept so the error view can be shown in place of the page.
        container = (FrameLayout) webView.getParent();

    }

    /**
     * 向WebView注册JS接口对象
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object jsCallback, String name) {
        webView.addJavascriptInterface(jsCallback, name);
    }

    /**
     * 设置加载进度区域的颜色
     */
    public void setProgressColor(int color) {
        progressColor = color;
        if (progressBar != null) {
            ColorDrawable colorDrawable = new ColorDrawable(color);
            // Wrapping the color in a ClipDrawable lets the bar show only the filled fraction,
            // clipped from the left in proportion to progress.
            ClipDrawable clipProgressDrawable = new ClipDrawable(colorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            progressBar.setProgressDrawable(clipProgressDrawable);
        }
    }

    /**
     * 获取document.title回调
     */
    public void setTitleCallback(RequestCallback<String> callback) {
        titleCallback = callback;
    }

    @SuppressWarnings("unused")
    public void setLoadCallback(RequestCallback<String> loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void setUrl(String url) {
        // Every setter that writes arguments creates the Bundle when none exists yet, so values
        // set before the view exists survive until setUpWebView.
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            arguments.putString("url", url);
            setArguments(arguments);
        } else {
            arguments.putString("url", url);
        }
        this.url = url;
        // Before the view exists only the value is stored and setUpWebView performs the load.
        if (webView != null) {
            webView.loadUrl(this.url, headers);
        }
    }

    /**
     * 装配Header
     */
    @SuppressWarnings("unused")
    public void setHeaders(HashMap<String, String> headers) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            arguments.putSerializable("headers", headers);
            setArguments(arguments);
        } else {
            arguments.putSerializable("headers", headers);
        }
        // Only the field is used when requests are made; the copy in the arguments is not read
        // back in this class.
        this.headers = headers;
    }

    public void setHeaderMatchUrl(String headerMatchUrl) {
        this.headerMatchUrl = headerMatchUrl;
    }

    // 判断url是否属于headerMatchUrl指定的站点(完整前缀, 或主机/子域名加路径前缀)
    private boolean matchesHeaderUrl(String url) {
        if (TextUtils.isEmpty(headerMatchUrl) || url == null) return false;
        String match = headerMatchUrl.toLowerCase();
        if (startsWithAtBoundary(url.toLowerCase(), match)) return true;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) return false;
        host = host.toLowerCase();
        // The port joins the compared string when explicit, for example example.com:8080/x; the
        // query is left out, so a match prefix containing ? can never match here.
        String rest = (uri.getPort() != -1 ? ":" + uri.getPort() : "")
                + (uri.getPath() == null ? "" : uri.getPath().toLowerCase());
        while (true) {
            // Each pass removes the leftmost host label until no dot remains, so a prefix for a
            // parent domain also matches its subdomains.
            if (startsWithAtBoundary(host + rest, match)) return true;
            int dot = host.indexOf('.');
            if (dot < 0) return false;
            host = host.substring(dot + 1);
        }
    }

    private static boolean startsWithAtBoundary(String value, String prefix) {
        // After the prefix, the next character must be one of / ? #, or a colon followed only by
        // port digits, so "example.com" does not match "example.com.other". A prefix ending in "/"
        // is already a boundary.
        if (!value.startsWith(prefix)) return false;
        if (value.length() == prefix.length() || prefix.endsWith("/")) return true;
        char next = value.charAt(prefix.length());
        // Example: value example.com:8080/a with prefix example.com leaves 8080/a, which fits the
        // pattern; example.com:abc does not fit and fails.
        if (next == ':') return value.substring(prefix.length() + 1).matches("(?s)\\d*([/?#].*)?");
        return "/?#".indexOf(next) >= 0;
    }

    /**
     * 加载页面后清除历史记录
     */
     public void setClearHistoryPending(boolean clearHistoryPending) {
         this.clearHistoryPending = clearHistoryPending;
     }

    /**
     * 开启/关闭缓存
     */
    public void setCacheable(boolean cacheAble) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            arguments.putBoolean("cache_able", cacheAble);
            setArguments(arguments);
        } else {
            arguments.putBoolean("cache_able", cacheAble);
        }
        this.cacheAble = cacheAble;
        // Before the view exists, setUpWebView applies the stored value instead.
        if (webView != null) {
            if (cacheAble) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Returns true when the back press was used for page history, false when the caller should
     * handle it.
     */
    public boolean goBack() {

        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    public void reload() {
        // Loads the stored URL again with the headers instead of calling WebView.reload, so the
        // load starts from url and not from the current page.
        webView.loadUrl(url, headers);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the picker's request code is handled; other results are left to the superclass.
        if (requestCode == PhotoPicker.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (uploadMessage != null || uploadMessageArray != null) {
                   photoPicker.onActivityResult(requestCode, resultCode, intent, new PhotoPickCallbacks.PhotoPickCallback() {
                        @Override
                        public void onPhotosPicked(List<PhotoModel> photoList) {
                            // An empty pick returns without answering, so the pending callback
                            // stays set.
                            if (photoList == null || photoList.isEmpty()) return;
                            PhotoModel photo = photoList.get(0);
                            if (uploadMessage != null) {
                                // The page receives a file URI built from the photo's thumb path,
                                // not its original file.
                                uploadMessage.onReceiveValue(Uri.fromFile(new File(photo.getThumbPath())));
                                uploadMessage = null;
                            }
                            if (uploadMessageArray != null) {
                                Uri[] result = new Uri[]{Uri.fromFile(new File(photo.getThumbPath()))};
                                uploadMessageArray.onReceiveValue(result);
                                uploadMessageArray = null;
                            }
                        }
                    });
                }
            } else {
                // A cancelled or failed pick sends null to each pending callback so the page's
                // file input is released.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                    uploadMessageArray = null;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and unregistration in onDestroy bound the time in which onEvent can
        // receive calls.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {

        if (webView != null) {
            // webView is nulled after destroy so that callbacks still arriving, such as
            // onPageFinished, can check for null.
            webView.destroy();
            webView = null;
        }
        if (rootView != null) rootView = null;

        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds a javascript: URL calling the named function with every parameter as a quoted string.
     * Example: name show with params it's and 2 gives show('it\'s','2'); with an empty list the
     * last character is ( and the result is show(). A null parameter is appended by StringBuilder
     * as null inside the quotes.
     */
    public void onEvent(JsFunctionEvent event) {
        StringBuilder sb = new StringBuilder(event.mJsFunName);
        sb.append("(");
        if (event.mParams != null) {
            for (String param :  event.mParams) {
                sb.append("'").append(escapeJs(param)).append("',");
            }
            // 去掉末尾多余的逗号
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        sb.append(")");
        webView.loadUrl("javascript:" + sb);
    }

    // 转义JS单引号字符串中的特殊字符
    private static String escapeJs(String param) {
        // Null passes through unchanged, and onEvent then writes it as the text null.
        if (param == null) {
            return null;
        }
        // Backslashes are escaped first so that the backslashes added for quotes and line breaks
        // are not doubled later.
        return param.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        super.onPause();
        if (DeviceUtils.hasHoneycomb()) {
            // Pausing after super.onPause and, below, resuming before super.onResume wrap the
            // fragment's own lifecycle around the WebView's.
            webView.onPause();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        if (DeviceUtils.hasHoneycomb()) {
            webView.onResume();
        }
        super.onResume();
    }

    public void setNeedCrop(boolean needCrop) {
        // Only the field changes; the picker reads it once in setUpWebView, so it must be set
        // before that to take effect.
        this.needCrop = needCrop;
    }

    /**
     * URL拦截器
     * 注意只有在shouldOverrideUrlLoading中才有效, 在shouldInterceptRequest中无效
     */
    public interface UrlInterceptor {
        /**
         * Returning false consumes the URL and stops routing; true passes it on to the next
         * interceptor.
         */
        boolean intercept(String url);
    }

    // 使用List管理拦截器
    private List<UrlInterceptor> urlInterceptors = new ArrayList<>();

    // 使用map以path为维度管理拦截器
    private Map<String, Runnable> pathActions = new HashMap<>();

    // 记录最近一次加载的页面URL
    public String currentUrl;
}
