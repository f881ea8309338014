package com.belvalin.hs.healthcloud.common.error;

import okhttp3.Call;

/**
 * Handle of a request sent by HttpClient, used to cancel it directly or by tag.
 */
public class RequestHandle {

    private final Call call;
    private Object tag;

    public RequestHandle(Call call) {
        this.call = call;
    }

    public RequestHandle setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public void cancel() {
        call.cancel();
    }
}
