/*
 * Shows a web page in a BridgeWebView and serves the JSON UrlEntity messages that page scripts
 * send through the NativeBridge handler. A message can open a URL in a new instance, open an app
 * link, close pages, ask for the location, or dial a number. Every instance is pushed onto
 * ActivityStack in initView and removed in onDestroy, and closing pops that stack to an index the
 * page supplies. initView must run before initData because it creates the WebView and sets
 * isToken. The shared UrlEntity.isFirst flag and refreshFlag decide when onResume tells the page,
 * through its WebBridge handler, that it is active again.
 */
package com.belvalin.hs.healthcloud.patient.module;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.belvalin.hs.healthcloud.common.error.HeaderItem;
import com.belvalin.hs.healthcloud.common.util.ActivityStack;
import com.belvalin.hs.healthcloud.common.util.CacheUtil;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.NetworkUtils;
import com.belvalin.hs.healthcloud.common.util.Permission;
import com.belvalin.hs.healthcloud.common.util.PermissionHelper;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.jsbridge.BridgeCallback;
import com.belvalin.hs.healthcloud.common.view.jsbridge.BridgeHandler;
import com.belvalin.hs.healthcloud.common.view.jsbridge.BridgeWebView;
import com.belvalin.hs.healthcloud.common.view.jsbridge.BridgeWebViewClient;
import com.belvalin.hs.healthcloud.common.view.jsbridge.DefaultBridgeHandler;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AreaManager;
import com.belvalin.hs.healthcloud.patient.api.LocationHelper;
import com.belvalin.hs.healthcloud.patient.api.SignedWeatherRequest;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.event.UrlEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebViewNewActivity extends BaseActivity {
    private String url;
    private Map<String, String> params;
    private Map<String, String> headers;
    /**
     * Set from the isToken extra in initView (default true) and also turned on by an isToken=1
     * query parameter.
     */
    private boolean isToken;
    private ProgressBar progressBar;
    private LinearLayout container;
    /**
     * Set only by the retry button, after which onPageFinished restores the content and clears it
     * again.
     */
    private boolean loadError = false;
    /**
     * index and action come from the last bridge message and drive adjustHistoryIndex and the
     * title-bar back button.
     */
    private String index;
    private String action;
    /**
     * Becomes "1" after the page opened an app link containing isFresh=1; onResume consumes it.
     */
    private String refreshFlag;

    /**
     * Filled by the openFileChooser overloads.
     */
    ValueCallback<Uri> filePathCallback;

    BridgeWebView bridgeWebView;

    /**********定位服务**********/
    private boolean locating;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String district;
    private String areaCode;

    /**
     * When request returns true the location is fetched and reported. Otherwise the page at once
     * receives a result with empty longitude and latitude.
     */
    private void requestLocation(BridgeCallback callback) {
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setShowRationale(true);
        if (permissionHelper.request(Permission.ACCESS_FINE_LOCATION, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
            }
        })) {
            fetchLocation(callback);
        } else {
            UrlEntity.PARAM result = new UrlEntity.PARAM();
            result.LONGITUDE = "";
            result.LATITUDE = "";
            callback.onCallBack(new Gson().toJson(result));
        }
    }

    /**
     * Each reply is the Gson form of a UrlEntity.PARAM passed to the bridge callback. Updates stop
     * after the first fix or failure, and locating tracks whether a request is in flight.
     */
    private void fetchLocation(final BridgeCallback callback) {
        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationStart() {
                locating = true;
            }

            @Override
            public void onLocationReceived(BDLocation location) {
                LocationHelper.getInstance().stopLocation();
                locating = false;
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // The district is taken from the fix only when the city contains the first
                    // literal, with one district name replaced by another; otherwise the district
                    // is set to a fixed city-name string.
                    if (location.getCity() != null && location.getCity().contains("上海")) {
                        district = location.getDistrict();
                        if (!TextUtils.isEmpty(district) && district.contains("闸北区")) {
                            district = "静安区";
                        }
                    } else {
                        district = "上海市";
                    }
                }
                // A coordinate equal to Double.MIN_VALUE is reported as 0.
                if (Double.MIN_VALUE == latitude) {
                    latitude = 0;
                }
                if (Double.MIN_VALUE == longitude) {
                    longitude = 0;
                }
                // Looks up the area code by district name; without a district, areaCode keeps its
                // previous value, which starts as null.
                if (!TextUtils.isEmpty(district)) {
                    areaCode = AreaManager.getInstance().getAreaIdByName(district);
                }
                UrlEntity.PARAM result = new UrlEntity.PARAM();
                // String concatenation turns a null district or areaCode into the text null.
                result.LONGITUDE = longitude + "";
                result.LATITUDE = latitude + "";
                result.areaName = district + "";
                result.areaCode = areaCode + "";
                callback.onCallBack(new Gson().toJson(result));
            }

            @Override
            public void onLocationFailed() {
                LocationHelper.getInstance().stopLocation();
                locating = false;
                UrlEntity.PARAM result = new UrlEntity.PARAM();
                result.LONGITUDE = "";
                result.LATITUDE = "";
                callback.onCallBack(new Gson().toJson(result));
            }
        });
    }

    /**
     * Clears isFirst so that the next onResume reports the active page. An INDEX of -1 pops to
     * size minus 1, and any other value i pops to i+1; for example, INDEX 2 calls popTo(3). An
     * empty index pops nothing, and a non-numeric one throws NumberFormatException.
     */
    private void adjustHistoryIndex() {
        UrlEntity.isFirst = false;
        if (!TextUtils.isEmpty(index)) {
            int i = Integer.parseInt(index);
            if (i == -1) {
                int n = ActivityStack.getInstance().getSize() - 1;
                ActivityStack.getInstance().popTo(n);
            } else {
                ActivityStack.getInstance().popTo(i + 1);
            }
        }
    }

    /**
     * Returns true only when the link's host equals the fixed app host, ignoring case; null links,
     * empty links and URIs without a host give false.
     */
    private static boolean isAppHost(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        String host = Uri.parse(link).getHost();
        return host != null && host.equalsIgnoreCase("www.app-host.example");
    }

    /**
     * A null header list gives an empty map; if this never runs, headers stays null and loadUrl
     * receives null.
     */
    private void buildHeaders() {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.setUrl(url);
        ArrayList<HeaderItem> list = request.getHeaders();
        HashMap<String, String> map = new HashMap<>();
        if (list != null) {
            for (HeaderItem item : list) {
                map.put(item.getKey(), item.getValue());
            }
        }
        headers = map;
    }

    /**
     * Sends an ACTIVEPAGE message to the page's WebBridge handler and ignores the reply.
     */
    private void reportActivePage() {
        UrlEntity url = new UrlEntity();
        url.ACTION = "ACTIVEPAGE";
        bridgeWebView.callHandler("WebBridge", new Gson().toJson(url), new BridgeCallback() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String link = getIntent().getStringExtra("url");
        url = link + (isAppHost(link) ? (link.contains("?") ? "&" : "?") + "token=" + UserManager.getInstance().getCurrentUser().token : "");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In back mode the title-bar back button pops the activity stack; otherwise it
                // steps back in the WebView, or closes the activity when there is nothing to go
                // back to.
                if (UrlEntity.BACKMODE.equals(action)) {
                    adjustHistoryIndex();
                } else {
                    UrlEntity.isFirst = false;
                    if (bridgeWebView.canGoBack()) {
                        bridgeWebView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });

        // params is parsed from the tokenised url, so for app-host links it also holds token.
        params = new HashMap<>();
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            finish();
            return;
        }
        Set<String> set = IntentUtils.getQueryParameterNames(uri);
        if (null != set) {
            for (String param : set) {
                params.put(param, uri.getQueryParameter(param));
            }
        }

        // is token
        if (!isToken) {
            isToken = "1".equals(params.get("isToken"));
        }

        // Signed headers are built only in token mode on the app host; otherwise the page loads
        // without extra headers.
        if (isToken && isAppHost(url)) {
            buildHeaders();
        }
        // load url
        if (bridgeWebView != null) {
            bridgeWebView.loadUrl(url, headers);
        }
        CacheUtil.clearCache(bridgeWebView);

        WebSettings settings = bridgeWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);//缩放
        settings.setLoadWithOverviewMode(true);//缩放至屏幕大小

        bridgeWebView.registerHandler("NativeBridge", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                // Only a page on the host of the opened link may use the bridge.
                if (!TextUtils.equals(Uri.parse(link).getHost(), Uri.parse(String.valueOf(bridgeWebView.getUrl())).getHost())) {
                    return;
                }
                // data parsing
                UrlEntity urlEntity = new Gson().fromJson(data, UrlEntity.class);

                if (urlEntity != null) {
                    index = urlEntity.PARAM.INDEX;
                    action = urlEntity.ACTION;
                    url = urlEntity.PARAM.URL;
                    if (UrlEntity.OPENURL.equals(urlEntity.ACTION)) {
                        // OPENURL starts another instance of this activity with PARAM.URL, and
                        // that instance appends the token again if the URL is on the app host.
                        WebViewNewActivity.this.openActivity(new Intent(WebViewNewActivity.this, WebViewNewActivity.class).putExtra("url", urlEntity.PARAM.URL), true);
                    } else if (UrlEntity.OPENAPP.equals(urlEntity.ACTION)) {
                        // An app link containing isFresh=1 marks this page for an ACTIVEPAGE
                        // report on the next resume.
                        if (urlEntity.PARAM.APP.contains("isFresh=1")) {
                            refreshFlag = "1";
                        }

                        IntentUtils.openUrl(WebViewNewActivity.this, urlEntity.PARAM.APP);
                    } else if (UrlEntity.CLOSEPAGE.equals(urlEntity.ACTION)) {
                        adjustHistoryIndex();
                    } else if (UrlEntity.LOCATION.equals(urlEntity.ACTION)) {
                        // The callback is answered later, once the permission check and location
                        // request resolve.
                        requestLocation(callback);
                    } else if (UrlEntity.DIAL.equals(urlEntity.ACTION)) {
                        IntentUtils.callPhone(WebViewNewActivity.this, urlEntity.PARAM.NUMBER);
                    }
                }
            }
        });

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_webview_new);
        //加入历史栈
        ActivityStack.getInstance().push(this);

        bridgeWebView = ((BridgeWebView) findViewById(R.id.webView_new));

        progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
        // The WebView's parent is the container in which the error view and the restored content
        // are swapped.
        container = (LinearLayout) bridgeWebView.getParent();
        bridgeWebView.setDefaultHandler(new DefaultBridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                super.handle(data, callback);
            }
        });
        bridgeWebView.setWebViewClient(new BridgeWebViewClient(bridgeWebView) {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // History is cleared on every visited-history update, so the WebView's own back
                // list is emptied after each navigation.
                bridgeWebView.clearHistory();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only a load started from the error screen's retry restores the content and hides
                // the progress bar here.
                if (loadError) {
                    UiUtils.restoreContent(container);
                    loadError = false;
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.stopLoading();
                view.clearView();
                titleBar.setTitle("页面异常");
                loadError = false;
                final boolean hasNet = NetworkUtils.isNetworkAvailable(WebViewNewActivity.this);
                String info = getString(hasNet ? R.string.notice_network_error : R.string.notice_no_network);
                int id = hasNet ? R.mipmap.ic_network_failed : R.mipmap.ic_no_network;
                UiUtils.showNetworkError(container, info, id, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bridgeWebView.reload();
                        loadError = true;
                    }
                });
            }
        });
        bridgeWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes long presses, so the WebView's default long-press
                // handling never runs.
                return true;
            }
        });
        bridgeWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // The bar shows 5 more than the reported progress; for example, 40 shows as 45,
                // and at 100 the bar is hidden.
                progressBar.setProgress(newProgress + 5);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                titleBar.setTitle(title);
            }

            // Older WebView versions call these openFileChooser variants by name, and each variant
            // only stores the callback.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                filePathCallback = valueCallback;
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                openFileChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                openFileChooser(valueCallback);
            }


        });

        // Read here, before initData runs, with a default of true when the extra is absent.
        isToken = getIntent().getBooleanExtra("isToken", true);
    }

    //物理返回按钮
    @Override
    public void onBackPressed() {
        // Back closes this activity and then pops the stack using the index from the last bridge
        // message.
        super.onBackPressed();
        adjustHistoryIndex();
    }

    @Override
    protected void onDestroy() {
        // The bridge handler is removed before the WebView is destroyed, and the activity leaves
        // the stack after super.onDestroy.
        bridgeWebView.unregisterHandler("NativeBridge");
        bridgeWebView.destroy();
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending refresh reports ACTIVEPAGE once and resets the flag to "0". Otherwise a report
        // is sent only when back or close handling cleared the shared isFirst flag, which is then
        // set again so later resumes stay silent.
        if ("1".equals(refreshFlag)) {
            reportActivePage();
            refreshFlag = "0";
            return;
        }
        if (!UrlEntity.isFirst) {
            UrlEntity.isFirst = true;
            reportActivePage();
        }
    }
}
