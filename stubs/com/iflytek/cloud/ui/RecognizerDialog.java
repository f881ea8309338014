// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): the dialog that records speech and recognizes it.
// There is no microphone session or engine here: show() opens nothing and returns nothing, unless a
// test has set a result with setStandInResult; then that result is handed to the listener as the last
// one, and the dialog still does not open.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;

public class RecognizerDialog extends Dialog {

    private static String standInResult;

    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
    }

    /** For tests: the JSON result later sessions return; null goes back to returning nothing. */
    public static void setStandInResult(String resultJson) {
        standInResult = resultJson;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        if (standInResult != null && listener != null) {
            listener.onResult(new RecognizerResult(standInResult), true);
        }
    }
}
