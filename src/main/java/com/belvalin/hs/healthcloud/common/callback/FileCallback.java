package com.belvalin.hs.healthcloud.common.callback;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;

/**
 * Callback of HttpClient.download(): onSuccess receives the saved file.
 */
public class FileCallback<T> extends RequestCallback<T> {
}
