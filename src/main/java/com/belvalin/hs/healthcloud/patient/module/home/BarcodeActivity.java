/*
 * Routes the text of a scanned barcode or QR code. A URL opens in the app's URL handler, except a
 * doctor-detail link that carries both marker strings, which becomes an in-app doctor-detail URL.
 * Non-URL text goes to a JavaScript callback posted on EventBus when the launching intent named
 * one; otherwise it opens if it contains the app scheme, or else it is shown on
 * CaptureErrorResultActivity. initData reads the callback name and parameters that handleResult
 * later uses.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.belvalin.hs.healthcloud.common.entity.event.JsFunctionEvent;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.NetworkUtils;
import com.belvalin.hs.healthcloud.common.zxing.CaptureBaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.JsCallBack;

import de.greenrobot.event.EventBus;

/**
 * 条形码、二维码扫描页面
 */
public class BarcodeActivity extends CaptureBaseActivity {

    /**
     * Name of the JS function to call with the result; when the intent carries none it is null,
     * and non-URL results take the scheme-or-error path.
     */
    public String jsFunctionName;
    public String[] jsFunctionParams;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Intent intent = getIntent();
        jsFunctionName = intent.getStringExtra(JsCallBack.CALL_JS_FUNCTION);
        jsFunctionParams = intent.getStringArrayExtra(JsCallBack.CALL_JS_FUNCTION_PARAMS);
    }

    @Override
    public void handleResult(Result result, Bitmap barcode) {
        // Resets the capture base's inactivity timer and gives beep and vibration feedback before
        // any routing.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();

        if (!TextUtils.isEmpty(resultString) && NetworkUtils.isUrl(resultString)) {

            // Only a URL containing both markers takes the doctor branch; a URL missing either
            // marker opens as it is.
            if (!resultString.contains("for_type=weixin")
                    || !resultString.contains("doctorDetails?from=doctor")) {
                IntentUtils.openUrl(this, resultString);
            } else {
                String doctorId = "";
                // Splits at the literal question mark; the marker check guarantees one with text
                // after it, so index 1 exists. For
                // ...doctorDetails?from=doctor&doctorId=12&for_type=weixin the loop yields
                // doctorId 12.
                String[] urlParams = resultString.split("\\u003F");
                if (!TextUtils.isEmpty(urlParams[1])) {
                    String[] params = urlParams[1].split("&");
                    for (String param : params) {
                        String[] keyValue = param.split("=");
                        if ("doctorId".equals(keyValue[0])) {
                            doctorId = keyValue.length > 1 ? keyValue[1] : "";
                        }
                    }
                }
                if (!TextUtils.isEmpty(doctorId)) {
                    // With doctorId 12 this opens the doctor-detail scheme path with
                    // ?extra_doctor_id=12 appended.
                    IntentUtils.openUrl(this, IntentUtils.buildSchemeUrl(this, R.string.path_doctor_detail) + "?extra_doctor_id=" + doctorId);
                } else {
                    startActivity(new Intent(this, CaptureErrorResultActivity.class).putExtra(CaptureErrorResultActivity.EXTRA_ERROR_RESULT, resultString));
                }
            }
            finish();
        } else {
            if (!TextUtils.isEmpty(jsFunctionName)) {
                // When the intent supplied no parameters, the scanned text itself becomes the
                // single argument.
                if (jsFunctionParams == null) {
                    jsFunctionParams = new String[]{resultString};
                }
                EventBus.getDefault().post(new JsFunctionEvent(jsFunctionName, jsFunctionParams));
                finish();
            } else {
                String scheme = getString(R.string.scheme);
                if (!TextUtils.isEmpty(resultString) && resultString.contains(scheme)) {
                    IntentUtils.openUrl(this, resultString);
                } else {
                    startActivity(new Intent(this, CaptureErrorResultActivity.class).putExtra(CaptureErrorResultActivity.EXTRA_ERROR_RESULT, resultString));
                }
            }
        }
    }
}
