package com.belvalin.hs.healthcloud.common.net;

import com.belvalin.hs.healthcloud.common.AppContext;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.util.UiUtils;

import java.util.List;

/**
 * Result listener of HttpClient. All hooks run on the main thread, in this order: onStart; then
 * onResponse with the envelope, which calls onSuccess(BaseResponse) and, for an error code,
 * onFailure(BaseResponse); then onSuccess(T) (onListSuccess and onSuccess(List) when the payload
 * is an array of T) or onFailure(Exception) (onCancel for a cancelled request); and always
 * onFinish. T is read from the subclass's type argument, e.g. new RequestCallback&lt;User&gt;() {}
 * receives a User; a raw callback receives the payload as fastjson JSON (or text).
 */
public class RequestCallback<T> {

    /** The envelope's code of the last response. */
    public int resultCode;
    /**
     * Whether the last response carried the success code (isValid, mSuccess, isSuccess, succeeded,
     * saveSuccess and finishAfterUnbind say the same).
     */
    public boolean success;
    public boolean isValid;
    public boolean isSuccess;
    public boolean succeeded;
    public boolean saveSuccess;
    public boolean finishAfterUnbind;
    protected boolean mSuccess;
    /** Set when the request was cancelled. */
    public boolean cancelled;

    public void onStart() {
    }

    public void onResponse(BaseResponse response) {
        resultCode = response.code;
        success = isValid = mSuccess = isSuccess = succeeded = saveSuccess = finishAfterUnbind
                = response.isSuccess();
        onSuccess(response);
        if (!success) {
            onFailure(response);
        }
    }

    /**
     * Called with the envelope of every response that arrived, whatever its code.
     */
    public void onSuccess(BaseResponse response) {
    }

    /**
     * Called with the envelope of a response whose code is an error code.
     */
    public void onFailure(BaseResponse response) {
    }

    public void onSuccess(T data) {
    }

    public void onListSuccess(List<T> list) {
        onSuccess(list);
    }

    public void onSuccess(List<T> list) {
    }

    public void onFailure(Exception e) {
        onError(e);
    }

    /**
     * Default error handling: the error's message as a toast, unless isShowError() says no.
     */
    public void onError(Exception e) {
        if (isShowError()) {
            UiUtils.showToast(AppContext.getContext(), e.getMessage());
        }
    }

    public void onCancel() {
    }

    public void onProgress(long total, int progress, boolean done) {
    }

    public void onFinish() {
    }

    /**
     * Whether onError toasts the message. Subclasses turn it off through this method or any of
     * its other names below.
     */
    public boolean isShowError() {
        return shouldShowError() && showErrorTip() && showErrorToast() && isShowErrorToast()
                && shouldShowErrorToast() && shouldInterceptError() && !isSilent();
    }

    public boolean shouldShowError() {
        return true;
    }

    public boolean showErrorTip() {
        return true;
    }

    public boolean showErrorToast() {
        return true;
    }

    public boolean isShowErrorToast() {
        return true;
    }

    public boolean shouldShowErrorToast() {
        return true;
    }

    public boolean shouldInterceptError() {
        return true;
    }

    public boolean isSilent() {
        return false;
    }

    /**
     * Whether a loading state is shown while the request runs (ResponseCallback's loading view).
     */
    public boolean isShowLoading() {
        return shouldShowLoading() && showProgress();
    }

    public boolean shouldShowLoading() {
        return true;
    }

    public boolean showProgress() {
        return true;
    }

    /** Owner-side state queries, overridden by screens; the client itself does not consult them. */
    public boolean isActive() {
        return !cancelled;
    }

    public boolean ignoreDestroyed() {
        return false;
    }

    public boolean shouldIgnoreResult() {
        return false;
    }

    public boolean isFailed() {
        return !success;
    }

    public boolean shouldRetry() {
        return false;
    }
}
