package com.belvalin.hs.healthcloud.common.net;

import android.app.Activity;

import com.belvalin.hs.healthcloud.common.util.UiUtils;

/**
 * RequestCallback for a user action: shows a loading dialog on the activity while the request
 * runs, and calls onComplete() when it ends.
 */
public class ActionCallback<T> extends RequestCallback<T> {

    private final Activity activity;

    public ActionCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        UiUtils.showLoadingDialog(activity);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        UiUtils.dismissLoadingDialog(activity);
        onComplete();
    }

    public void onComplete() {
    }
}
