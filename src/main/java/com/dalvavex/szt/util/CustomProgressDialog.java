/*
 * Dialog without a title bar whose content and message view are looked up by resource name; it
 * never closes on an outside touch.
 */
package com.dalvavex.szt.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.garlator.dyrz.utils.MResource;

/**
 * A borderless progress dialog (spinner and message, layout custom_dialog_progress).
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName(context, "layout", "custom_dialog_progress"));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The message view exists once the constructor has set the content; resId is a string
     * resource.
     */
    public void setMessage(int resId) {
        TextView message = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "id_tv_loadingmsg"));
        message.setText(resId);
    }

    /**
     * Skips dismiss when the dialog is not showing.
     */
    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
