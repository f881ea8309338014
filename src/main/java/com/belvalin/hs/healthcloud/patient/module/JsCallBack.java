/*
 * Exposes methods to JavaScript running in a WebView through @JavascriptInterface, so page scripts
 * can share content, close the hosting screen, ask IntentUtils.isWxAppInstalled, reload a URL with
 * history cleared, and open BarcodeActivity. Bridge methods are called on a WebView background
 * thread, not the UI thread. For that reason, methods that touch UI post their work to a Handler
 * bound to the main Looper, which the constructor creates. The JS function name given to
 * startBarcode is passed to the scanner screen under the CALL_JS_FUNCTION extra key.
 */
package com.belvalin.hs.healthcloud.patient.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.belvalin.hs.healthcloud.common.share.ShareHelper;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.entity.Share;
import com.belvalin.hs.healthcloud.patient.module.home.BarcodeActivity;

public class JsCallBack {
    //调用js的方法
    public static String CALL_JS_FUNCTION = "CALL_JS_FUNCTION";
    public static String CALL_JS_FUNCTION_PARAMS = "CALL_JS_FUNCTION_PARAMS";
    private Context mContext;
    private Handler mHandler;

    public JsCallBack(Context context) {
        this.mContext = context;
        // Bound to the main Looper because bridge calls arrive off the UI thread; dialogs and
        // activity starts are posted through it.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public void share(String shareDataString) {
        LogUtils.log("share->" + shareDataString);
        // Parsing runs on the calling bridge thread before anything is posted, so a parse failure
        // throws here and no share UI appears.
        final Share mShareData = JSON.parseObject(shareDataString, Share.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new ShareHelper().show(mContext, mShareData, null);
            }
        });

    }

    @JavascriptInterface
    public void webViewFinish() {
        // Finishes only when the context is an Activity; for any other Context the call does
        // nothing.
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    @JavascriptInterface
    public boolean checkWXAppInstalled(){
        // Runs directly on the bridge thread and returns its boolean straight to the JavaScript
        // caller.
        return IntentUtils.isWxAppInstalled(mContext);
    }

    @JavascriptInterface
    public void reloadUrlAndClearHistory(final String url){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The URL is captured as final so the posted runnable can open it later on the
                // main thread.
                IntentUtils.openUrlClearHistory(mContext,url);
            }
        });
    }

    @JavascriptInterface
    public void verificationResult(boolean isAuth){

    }

    @JavascriptInterface
    public void startBarcode(final  String functionName){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, BarcodeActivity.class);
                Bundle b = new Bundle();
                // The page's callback function name is stored under CALL_JS_FUNCTION so
                // BarcodeActivity can read it back by that key.
                b.putString(CALL_JS_FUNCTION, functionName);
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });

    }


}
