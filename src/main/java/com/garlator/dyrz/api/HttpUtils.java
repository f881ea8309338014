/*
 * Sends a form POST built through chained setters and delivers the result on the main thread. Each
 * getInstance call returns a new builder, so nothing but the base client is shared between
 * requests. execute encodes the parameters, derives a client with this request's timeouts from
 * CLIENT and enqueues the call asynchronously. Both answers are posted through a main-looper
 * Handler: a 2xx body goes to onResponse, and a network failure or any other status goes to
 * onError.
 */
package com.garlator.dyrz.api;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POST on OkHttp, used by the DYRZ auth calls:
 * HttpUtils.getInstance().url(..).addParams(..).build().connTimeout(..).execute(callback).
 * The callback runs on the main thread. Requests go through HttpClient.SERVER_OVERRIDE (the
 * healthcloud.server setting).
 */
public class HttpUtils {

    /**
     * Used for each of the connect, read and write timeouts whose setter got no positive value;
     * for example connTimeout(0) or no call at all gives 10 seconds.
     */
    private static final long DEFAULT_TIMEOUT = 10000L;
    /**
     * Base client that carries the server-override interceptor; execute derives a client from it
     * with newBuilder, changing only the timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(HttpClient.SERVER_OVERRIDE).build();

    private String url;
    /**
     * Insertion order is kept, so form fields go out in the order addParams was called; adding the
     * same key again replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private long connTimeout;
    private long readTimeout;
    private long writeTimeout;

    public static HttpUtils getInstance() {
        return new HttpUtils();
    }

    public HttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public HttpUtils addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Does nothing and returns the same object, so the chain can go on to the timeout setters.
     */
    public HttpUtils build() {
        return this;
    }

    public HttpUtils connTimeout(long millis) {
        connTimeout = millis;
        return this;
    }

    public HttpUtils readTimeout(long millis) {
        readTimeout = millis;
        return this;
    }

    public HttpUtils writeTimeout(long millis) {
        writeTimeout = millis;
        return this;
    }

    public void execute(final ResultCallback callback) {
        // OkHttp runs its callbacks on its own worker threads, so both outcomes are posted through
        // this handler to reach the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        OkHttpClient client = CLIENT.newBuilder()
                .connectTimeout(connTimeout > 0 ? connTimeout : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout > 0 ? readTimeout : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout > 0 ? writeTimeout : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        // Returns at once; the callback runs later.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(main, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A status outside 2xx, for example 500, reaches onError as an IOException
                        // whose message carries the code.
                        sendError(main, callback, call, new IOException("request failed, response code is: " + response.code()));
                        return;
                    }
                    // The whole body is read here on the worker thread before posting, because the
                    // finally block closes the response.
                    final String body = response.body().string();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, 0);
                        }
                    });
                } catch (IOException e) {
                    sendError(main, callback, call, e);
                } finally {
                    // Closing here frees the connection whether the body was read, the status
                    // failed or the read threw.
                    response.close();
                }
            }
        });
    }

    private static void sendError(Handler main, final ResultCallback callback, final Call call, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The id passed to the callback is always 0.
                callback.onError(call, e, 0);
            }
        });
    }

    /**
     * Result of execute: onResponse gets the response body, onError gets network failures and
     * non-2xx answers. Both run on the main thread.
     */
    public abstract static class ResultCallback {

        public abstract void onError(Call call, Exception e, int id);

        public abstract void onResponse(String response, int id);
    }
}
