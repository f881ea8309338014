/*
 * Hosts a web container for signed-in users that loads a remote service and links it to native UI:
 * a title bar the page can hide, loading and error overlays, alert and confirm dialogs, a progress
 * bar and a one-photo picker for file inputs. initView builds the container and its retry on
 * service errors. initData reads four config values and quits if any is empty; otherwise it gives
 * the container a user-info provider, loads the service and then installs the web clients.
 * loadingOnStart and loadingOnFinish mark that an overlay should lift at the next page start or
 * finish, while fileCallback and filesCallback hold a page's file request until onActivityResult
 * answers it.
 */
package com.belvalin.hs.healthcloud.patient.module.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wonders.bud.budtrinity.android.sdk.Trinity;
import com.belvalin.hs.healthcloud.common.net.PhotoPickCallbacks;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.AppConfig;

import java.io.File;
import java.util.List;

import mobile.wonders.octopus.webcontainer.WondersWebContainer;
import mobile.wonders.octopus.webcontainer.config.HuidaoJSSDK;
import mobile.wonders.octopus.webcontainer.interfaces.ActionBarControllorInterface;
import mobile.wonders.octopus.webcontainer.interfaces.LoadServiceCallBackInterface;
import mobile.wonders.octopus.webcontainer.interfaces.UserInfoInterface;

public class YiYaoWebViewActivity extends BaseActivity {

    /**
     * These start empty, so when no common config exists the emptiness check in initData fails and
     * the activity finishes.
     */
    private String channelId = "";
    private String appKey = "";
    private String sid = "";
    private String apiId = "";
    private WondersWebContainer webContainer;
    private ProgressBar progressBar;
    /**
     * Only the retry on the page-error view sets this. onPageFinished then lifts that overlay once
     * and clears the flag.
     */
    private boolean loadingOnFinish = false;
    /**
     * This is set whenever a loading overlay is shown. The next onPageStarted lifts the overlay
     * and clears the flag.
     */
    private boolean loadingOnStart = false;

    private PhotoPicker photoPicker;

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void initView() {
        // The pay type is set through a static call on the JS SDK before the container is
        // inflated.
        HuidaoJSSDK.setPayType(1);
        setContentView(R.layout.activity_yiyaoyun_webview);
        webContainer = (WondersWebContainer) findViewById(R.id.wdWebContainer);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
        // Called when the container fails to load the service. The error view shows the message
        // with a retry hint on a new line.
        webContainer.setLoadServiceCallBack(new LoadServiceCallBackInterface() {
            @Override
            public void onError(String s) {
                UiUtils.showNetworkError(webContainer, s + "\n点击重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry swaps the error view for a loading overlay and sets loadingOnStart
                        // so the next onPageStarted removes it, then requests the same sid and
                        // apiId again.
                        UiUtils.restoreContent(webContainer);
                        UiUtils.showLoading(webContainer);
                        loadingOnStart = true;
                        webContainer.loadService(sid, apiId);
                    }
                });
            }
        });
    }

    private void initWebView() {
        // Never uses the cache, so every load of the service pages goes to the network.
        webContainer.mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets the page show or hide the activity's own title bar. The action-bar callbacks only
        // report the request as handled.
        webContainer.mWebview.addBarProcessorInterface(new ActionBarControllorInterface() {
            @Override
            public boolean onTitleBarHide() {
                titleBar.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onTitleBarShow() {
                titleBar.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onActionBarHide() {
                return true;
            }

            @Override
            public boolean onActionBarShow() {
                return true;
            }
        });
        webContainer.mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only a retry from the page-error view sets this flag, so ordinary page loads
                // leave overlays alone.
                if (loadingOnFinish) {
                    UiUtils.restoreContent(webContainer);
                    loadingOnFinish = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Lifts the overlay shown by initData or the service retry when a page starts,
                // then clears the flag so later navigations skip this step.
                if (loadingOnStart) {
                    UiUtils.restoreContent(webContainer);
                    loadingOnStart = false;
                }
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Stops the load, clears what was drawn and blanks the body with script, so the
                // WebView's own error page does not remain under the native error view.
                view.stopLoading();
                view.clearView();
                view.loadUrl("javascript:document.body.innerHTML=' '");
                // This is reset so a page finishing now cannot lift the error view. The click
                // handler sets it again after reloading.
                loadingOnFinish = false;
                UiUtils.showNetworkError(webContainer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.reload();
                        loadingOnFinish = true;
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // URLs that URLUtil does not accept, such as tel:123, go to the system as an
                // ACTION_VIEW intent. Any exception, such as no app to handle the intent, is
                // swallowed.
                if (!URLUtil.isValidUrl(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    // Accepted URLs load in this same view. Returning true stops the WebView from
                    // also loading the URL itself.
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webContainer.mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // Returning true tells the WebView the app handles the alert. The page waits until
                // a click confirms the JsResult or dismissing the dialog cancels it.
                YiYaoWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showAlertDialog(YiYaoWebViewActivity.this, message, new View.OnClickListener() {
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
                YiYaoWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // OK confirms and dismissal cancels, so the page's confirm() receives true
                        // or false. The cancel button carries no listener of its own.
                        UiUtils.showConfirmDialogWithCancel(YiYaoWebViewActivity.this, "确认", message, "确定", new View.OnClickListener() {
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

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar shows below 100 and hides at 100. The value drawn is 5 ahead, so a
                // reported 0 shows as 5 and 95 shows as 100.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress + 5);
                super.onProgressChanged(view, progress);
            }

            // These openFileChooser overloads carry no @Override. Each stores the single-Uri
            // callback in fileCallback and opens the picker, whose result arrives in
            // onActivityResult.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                YiYaoWebViewActivity.this.fileCallback = uploadFile;
                photoPicker.open();
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                YiYaoWebViewActivity.this.fileCallback = uploadFile;
                photoPicker.open();
            }

            // Stores the multi-Uri callback and returns true, which promises the WebView that
            // filePathCallback will be answered, here by onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                YiYaoWebViewActivity.this.filesCallback = filePathCallback;
                photoPicker.open();
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                YiYaoWebViewActivity.this.fileCallback = uploadFile;
                photoPicker.open();
            }
        });
    }

    /**
     * Each is set by a chooser callback and set to null once answered, so no callback receives two
     * values.
     */
    private ValueCallback<Uri[]> filesCallback;
    private ValueCallback<Uri> fileCallback;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // This request code goes unchanged to the container's PayCall. Picker results are handled
        // in the next branch.
        if (requestCode == 1732) {
            webContainer.mWebview.PayCall(requestCode, resultCode, data);
        } else if (requestCode == PhotoPicker.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // With no pending file request there is nothing to answer, so the picked photo is
                // ignored.
                if (fileCallback == null && filesCallback == null) {
                    return;
                }

                photoPicker.handleResult(requestCode, resultCode, data, new PhotoPickCallbacks.PhotoPickCallback() {
                    @Override
                    public void onPhotoPicked(List<PhotoModel> list) {
                        // Only the first photo's thumbnail path is sent, as a file Uri. An empty
                        // or null list leaves both callbacks pending.
                        if (list != null && !list.isEmpty()) {
                            PhotoModel photoModel = list.get(0);

                            if (fileCallback != null) {
                                Uri uri = Uri.fromFile(new File(photoModel.getThumbPath()));
                                fileCallback.onReceiveValue(uri);
                                fileCallback = null;
                            }

                            if (filesCallback != null) {
                                Uri[] uries = new Uri[1];
                                uries[0] = Uri.fromFile(new File(photoModel.getThumbPath()));
                                filesCallback.onReceiveValue(uries);
                                filesCallback = null;
                            }
                        }
                    }
                });

            } else {
                // cancel

                if (fileCallback != null) {
                    // A cancelled or failed pick still answers with null, which releases the
                    // page's pending file request.
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }

                if (filesCallback != null) {
                    filesCallback.onReceiveValue(null);
                    filesCallback = null;
                }

            }

        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The picker is limited to one photo, matching the single-Uri answers in onActivityResult.
        photoPicker = new PhotoPicker(this);
        photoPicker.setMaxCount(1);

        AppConfig.Common common = AppConfigManager.getInstance().getCommon();
        if (common != null) {
            channelId = common.huiDaoChannelid;
            appKey = common.huiDaoAppkey;
            apiId = common.huiDaoApiid;
            sid = common.huiDaoSid;
        }
        // All four values are required. If any is missing, the activity shows a toast and finishes
        // instead of loading.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(apiId) || TextUtils.isEmpty(sid)) {
            UiUtils.showToast(this, "初始化失败，请退出后重试！");
            finish();
        } else {
            UserInfoInterface userInfo = new UserInfoInterface() {
                // This is rebuilt from the current user on every call and gives JSON such as
                // {"userid":"u1","session_token":"t1","device_id":"d1"}.
                @Override
                public String getUserInfo() {
                    StringBuilder sb = new StringBuilder();
                    sb.append("{");
                    sb.append("\"userid\":\"").append(UserManager.getInstance().getCurrentUser().uid).append("\",");
                    sb.append("\"session_token\":\"").append(UserManager.getInstance().getCurrentUser().token).append("\",");
                    sb.append("\"device_id\":\"").append(Trinity.sharedInstance().getDeviceId()).append("\"");
                    sb.append("}");
                    return sb.toString();
                }
            };
            // Shows the overlay and sets the flag, then initialises the container with channel,
            // key and user info before loading the service.
            UiUtils.showLoading(webContainer);
            loadingOnStart = true;
            webContainer.initWebContainer(this, channelId, appKey, userInfo);
            webContainer.loadService(sid, apiId);
            initWebView();

            titleBar.setTitle("药品购买");
            titleBar.setLeftText("返回");
            titleBar.setLeftTextColor(getResources().getColor(R.color.tc0));
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy. The checks cover a container or WebView
        // that was never created.
        if (webContainer != null && webContainer.mWebview != null) {
            webContainer.mWebview.destroy();
        }
        super.onDestroy();
    }

}
