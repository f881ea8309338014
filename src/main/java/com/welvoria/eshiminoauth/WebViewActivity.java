/*
 * Runs an OAuth authorization-code login in a WebView for a calling app and hands the outcome back
 * to that app. onCreate copies the caller's extras into bundle, builds the authorize URL from
 * them, loads it, and installs a WebViewClient whose shouldOverrideUrlLoading watches for the
 * redirect URI. When the redirect carries a code, a separate thread exchanges it for a token and
 * starts the caller's named activity with a JSON "data" extra; error and failure paths relaunch
 * the caller's launcher activity instead. close and the back key send "status" = "cancel" to the
 * named activity, using packageName and className set in onCreate.
 */
package com.welvoria.eshiminoauth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
    /**
     * Extras of the starting intent, kept so the WebViewClient callbacks can read client_id,
     * redirect_uri, client_secret and the caller's names long after onCreate returns.
     */
    private Bundle bundle;
    private WebView wv_login;
    /**
     * Together with className, names the caller's activity that receives either the cancel status
     * or the token data.
     */
    private String packageName;
    private String className;

    /**
     * Click handler that reports a cancel by starting packageName/className with status=cancel; a
     * failure to start it is only printed.
     */
    public void close(View v) {

        Utils.logV("packageName=" + packageName + ",className=" + className);
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, className);
            intent.putExtra("status", "cancel");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // finish runs even when the start above threw, so close always ends this screen.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime instead of through R, so resources
        // named oauth_activity_web and webView must exist in the host package.
        int rLayoutID = getResources().getIdentifier("oauth_activity_web", "layout", getPackageName());
        setContentView(rLayoutID);

        Log.v("test", "WebViewActivity");

        wv_login = (WebView) findViewById(getResources().getIdentifier("webView", "id", getPackageName()));
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
        }
        packageName = bundle.getString("packageName");
        className = bundle.getString("className");

        // Example: client_id abc, response_type code, redirect_uri "my app" and scope "read write"
        // give ...?client_id=abc&response_type=code&redirect_uri=my%20app&scope=read%20write; only
        // redirect_uri and scope are encoded, the other two go in as given.
        String url = "https://api.eshimin.com" + "/api/oauth/authorize" + "?client_id=" + bundle.getString("client_id") + "&response_type=" + bundle.getString("response_type") +
                "&redirect_uri=" + Uri.encode(bundle.getString("redirect_uri")) + "&scope=" + Uri.encode(bundle.getString("scope"));
        //设置WebView属性，支持JavaScript
        WebSettings webSettings = wv_login.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        // Called with the authorize URL before loadUrl, so whatever it clears applies to the first
        // request of this login.
        NetworkHelper.clearCookies(this, url);
        webSettings.setSavePassword(false);

        Utils.logV("url=" + url);
        wv_login.loadUrl(url);
        wv_login.setPadding(0, 10, 0, 10);
        wv_login.setWebChromeClient(new WebChromeClient());
        //重写WebViewClient
        wv_login.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Every navigation passes through here and the method always returns true, so the
            // WebView never loads on its own: only the non-code branch loads a URL by hand, while
            // code redirects are consumed without loading.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.logV("setWebViewClient中的url=" + url);

                // A URL counts as the code redirect only if it contains the configured
                // redirect_uri and the literal "?code=", so a redirect like cb?state=1&code=2
                // falls to the else branch and is simply loaded.
                if (url != null && url.contains(bundle.getString("redirect_uri")) && url.contains("?code=")) {//截取授权Url，获取code.

                    String code = Uri.parse(url).getQueryParameter("code");

                    Utils.logV("获取到的code=" + code);

                    // With no code, the caller's launcher intent is resolved but started only if
                    // Utils.classIsExist accepts the intent's packageName and className extras;
                    // otherwise a toast is shown and the screen stays open.
                    if (code == null) {
                        Toast.makeText(WebViewActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                        PackageManager pm = getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(bundle.getString("packageName"));

                        String packageName = getIntent().getStringExtra("packageName");
                        String className = getIntent().getStringExtra("className");

                        if (Utils.classIsExist(WebViewActivity.this, packageName, className)) {
                            Intent i = new Intent();
                            i.setClassName(packageName, className);
                            startActivity(intent);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(WebViewActivity.this, "包名或类名错误！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Utils.logV("获取token");

                        // Token request parameters in insertion order, built on the UI thread and
                        // final so the worker thread below can read them.
                        final Map paramMap = new LinkedHashMap();
                        paramMap.put("client_id", bundle.getString("client_id"));
                        paramMap.put("client_secret", bundle.getString("client_secret"));
                        paramMap.put("grant_type", bundle.getString("grant_type"));
                        paramMap.put("redirect_uri", bundle.getString("redirect_uri"));
                        paramMap.put("code", code);

                        Utils.logV("paramMap=" + paramMap.keySet());

                        // The token endpoint request runs on a new thread rather than the UI
                        // thread; toasts from it are posted back with runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                String resultString = HttpUpDownUtil.downWithGetMethod("https://api.eshimin.com/api/oauth/token", paramMap, null);

                                Utils.logV("url=" + "https://api.eshimin.com/api/oauth/token");
                                Utils.logV("resultString received=" + (resultString != null));

                                // A null result is the only case handled without parsing; any
                                // non-null body goes to JSONObject, and a malformed one lands in
                                // the catch below.
                                if (resultString == null) {
                                    // Toasts must be shown from the UI thread
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(WebViewActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    try {
                                        JSONObject jsonobject = new JSONObject(resultString);

                                        // isNull is true both when access_token is absent and when
                                        // it is JSON null; either way the toast is queued and the
                                        // caller's launcher activity is started.
                                        if (jsonobject.isNull("access_token")) {

                                            runOnUiThread(() -> Toast.makeText(WebViewActivity.this, "获取失败", Toast.LENGTH_SHORT).show());
                                            PackageManager pm = getPackageManager();
                                            Intent intent = pm.getLaunchIntentForPackage(bundle.getString("packageName"));
                                            startActivity(intent);
                                            finish();
                                        } else if (jsonobject.isNull("user")) {
                                            runOnUiThread(() -> Toast.makeText(WebViewActivity.this, "获取失败", Toast.LENGTH_SHORT).show());
                                            PackageManager pm = getPackageManager();
                                            Intent intent = pm.getLaunchIntentForPackage(bundle.getString("packageName"));
                                            startActivity(intent);
                                            finish();

                                        } else if (!jsonobject.getString("access_token").equals(null) && !jsonobject.getString("user").equals(null) && !jsonobject.getString("expires_in").equals(null)) {
                                            // Only access_token, user and expires_in are copied,
                                            // each as a string, plus success=true; a reply
                                            // {"access_token":"t","user":{"id":1},"expires_in":3600}
                                            // yields
                                            // {"access_token":"t","user":"{\"id\":1}","expires_in":"3600","success":true}.
                                            // A missing expires_in makes getString throw, which
                                            // the catch treats as failure.
                                            JSONObject newJsonObject = new JSONObject();
                                            newJsonObject.put("access_token", jsonobject.getString("access_token"));
                                            newJsonObject.put("user", jsonobject.getString("user"));
                                            newJsonObject.put("expires_in", jsonobject.getString("expires_in"));
                                            newJsonObject.put("success", true);

                                            String data = newJsonObject.toString();

                                            Intent intent = new Intent();
                                            // Success goes to the named activity from the extras,
                                            // not to the launcher activity used on the failure
                                            // paths.
                                            intent.setClassName(bundle.getString("packageName"), bundle.getString("className"));
                                            intent.putExtra("data", data);
                                            startActivity(intent);
                                            finish();
                                        }

                                    } catch (JSONException e) {
                                        // Parse errors take the same path as a missing token:
                                        // toast on the UI thread, relaunch the caller's launcher
                                        // activity, finish.
                                        e.printStackTrace();
                                        runOnUiThread(() -> Toast.makeText(WebViewActivity.this, "获取失败", Toast.LENGTH_SHORT).show());
                                        PackageManager pm = getPackageManager();
                                        Intent intent = pm.getLaunchIntentForPackage(bundle.getString("packageName"));
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        }).start();
                    }
                } else {
                    // An error redirect (redirect_uri plus "?error=") relaunches the caller and
                    // finishes; the URL is still loaded afterwards like any other non-code URL.
                    if (url != null && url.contains(bundle.getString("redirect_uri")) && url.contains("?error=")) {
                        Toast.makeText(WebViewActivity.this, "获取失败", Toast.LENGTH_SHORT).show();

                        PackageManager pm = getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(bundle.getString("packageName"));

                        startActivity(intent);
                        finish();
                    }
                    // Because the method returns true, this explicit load is what lets ordinary
                    // pages of the login flow proceed.
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when none is left does it report cancel like
        // close, though here finish sits inside the try, so it runs only if the start succeeded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wv_login.canGoBack()) {
                wv_login.goBack();
            } else {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("status", "cancel");
                    intent.setClassName(packageName, className);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            // Back is consumed in both branches, so the default back handling never runs for this
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
