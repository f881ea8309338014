package com.belvalin.hs.healthcloud.common.net;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.UiUtils;

/**
 * RequestCallback that drives the state views of a container (a view, or the content of an
 * activity or fragment). loadType 0 (first load) shows the loading view on start and the error
 * view on failure; 1 (pull-refresh) and 2 (load-more) only toast errors. A success response shows
 * the content again. Tapping the error or empty view calls onReload() (onLogin() when the error
 * was a missing or expired token).
 */
public class ResponseCallback<T> extends RequestCallback<T> {

    private final ViewGroup container;
    private final int loadType;

    public ResponseCallback(ViewGroup container, int loadType) {
        this.container = container;
        this.loadType = loadType;
    }

    public ResponseCallback(ViewGroup container) {
        this(container, 0);
    }

    public ResponseCallback(BaseActivity activity, int loadType) {
        this((ViewGroup) activity.getRootView(), loadType);
    }

    public ResponseCallback(BaseActivity activity) {
        this(activity, 0);
    }

    public ResponseCallback(Fragment fragment, int loadType) {
        this((ViewGroup) fragment.getView(), loadType);
    }

    public ResponseCallback(Fragment fragment) {
        this(fragment, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loadType == 0 && isShowLoading()) {
            UiUtils.showLoading(container);
        }
    }

    @Override
    public void onResponse(BaseResponse response) {
        if (response.isSuccess()) {
            UiUtils.restoreContent(container);
        }
        super.onResponse(response);
    }

    @Override
    public void onError(Exception e) {
        if (loadType == 0 && container != null) {
            int code = e instanceof ApiException ? ((ApiException) e).getCode() : 0;
            boolean login = code == HttpClient.CODE_TOKEN_EMPTY || code == HttpClient.CODE_TOKEN_EXPIRED;
            UiUtils.showNetworkError(container, e.getMessage(), getErrorImage(code), tapListener(login));
        } else {
            super.onError(e);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        onFinished();
    }

    public void onFinished() {
    }

    /**
     * Image of the error view for the error's code; 0 means the default image.
     */
    public int getErrorImage(int errorCode) {
        return getEmptyImageRes(errorCode);
    }

    public int getEmptyImageRes(int code) {
        return 0;
    }

    /** The user tapped the error or empty view. The same call also reaches onRetry and onError(). */
    public void onReload() {
        onRetry();
    }

    public void onRetry() {
        onError();
    }

    public void onError() {
    }

    /** The user tapped the error view of a request that needs a login. */
    public void onLogin() {
    }

    /** Shows the no-data view (text and image; "" and 0 mean the defaults) in parent, or the content again. */
    public void showEmpty(boolean empty, ViewGroup parent, String text, int imgResId) {
        if (empty) {
            UiUtils.showNoData(parent, text, imgResId, tapListener(false));
        } else {
            UiUtils.restoreContent(parent);
        }
    }

    public void showEmpty(boolean empty, String text, int imgResId) {
        showEmpty(empty, container, text, imgResId);
    }

    public void showEmpty(boolean empty) {
        showEmpty(empty, "", 0);
    }

    public void showEmptyView(boolean empty, String text) {
        showEmpty(empty, text, 0);
    }

    /** Shows the given view in place of the content, or the content again. */
    public void showEmptyView(boolean empty, View emptyView) {
        if (empty) {
            UiUtils.showNoDataView(container, emptyView, null);
        } else {
            UiUtils.restoreContent(container);
        }
    }

    /** Shows the error view with the given text, or the content again. */
    public void showLoadError(boolean error, String text) {
        if (error) {
            UiUtils.showNetworkError(container, text, 0, tapListener(false));
        } else {
            UiUtils.restoreContent(container);
        }
    }

    private View.OnClickListener tapListener(final boolean login) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (login) {
                    onLogin();
                } else {
                    onReload();
                }
            }
        };
    }
}
