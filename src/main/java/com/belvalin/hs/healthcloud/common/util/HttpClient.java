/*
 * Sends JSON API calls and file downloads through one OkHttp client shared by all instances, and
 * hands each outcome to a RequestCallback on the main thread. A call goes from a verb method
 * through send to enqueue, which records a RequestHandle in this instance's list, fires onStart
 * and queues the call. OkHttp's background callback then parses the envelope or writes the file,
 * and deliver removes the handle and posts the hooks through runOnMain. setCertificate replaces
 * the static client, so only calls created afterwards use the new trust settings.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.belvalin.hs.healthcloud.common.callback.FileCallback;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.entity.event.TokenEmptyEvent;
import com.belvalin.hs.healthcloud.common.entity.event.TokenExpiredEvent;
import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.error.LogConfig;
import com.belvalin.hs.healthcloud.common.error.RequestHandle;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.patient.api.SignedWeatherRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import de.greenrobot.event.EventBus;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP client of the JSON API, over OkHttp. Every response is read as the envelope {code, msg,
 * data}; data is parsed into the callback's type argument. All callback hooks run on the main
 * thread. The OkHttp client (and so the trusted certificate) is shared by all instances, while
 * cancel(tag) only reaches the requests of this instance.
 *
 * When the system property healthcloud.server is set (e.g. http://127.0.0.1:8080), every request
 * goes to that scheme, host and port, with its path and query kept.
 */
public class HttpClient {

    /** Envelope code: the request needs a token but none was sent. */
    public static final int CODE_TOKEN_EMPTY = 1002;
    /** Envelope code: the user's token has expired. */
    public static final int CODE_TOKEN_EXPIRED = 1003;

    /**
     * Read by log on every response; a line is written only when this is true and LogConfig's
     * level is not NONE.
     */
    public static boolean logEnabled = true;

    /**
     * url sent to the server of the system property healthcloud.server (e.g.
     * http://127.0.0.1:8080) when it is set, with its path and query kept; otherwise url itself.
     */
    public static String serverUrl(String url) {
        // The property is read on every call, so setting or clearing it at runtime affects the
        // next request without rebuilding the client.
        String server = System.getProperty("healthcloud.server");
        if (server == null || server.trim().equals("")) {
            return url;
        }
        // A malformed server value or url makes URI.create throw IllegalArgumentException.
        URI target = URI.create(server.trim());
        URI source = URI.create(url);
        return target.getScheme() + "://" + target.getRawAuthority() + source.getRawPath()
                + (source.getRawQuery() == null ? "" : "?" + source.getRawQuery());
    }

    /** Sends each request of an OkHttp client to serverUrl. */
    public static final Interceptor SERVER_OVERRIDE = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // request.url() is OkHttp's parsed HttpUrl, so its canonical text is what serverUrl
            // splits again.
            return chain.proceed(request.newBuilder().url(serverUrl(request.url().toString())).build());
        }
    };

    /**
     * Volatile because setCertificate replaces it while enqueue may be reading it; a call keeps
     * the client it was created from.
     */
    private static volatile OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(SERVER_OVERRIDE).build();
    /**
     * Created lazily, once, under the class lock in runOnMain.
     */
    private static Handler mainHandler;

    /**
     * Calls created by this instance whose result has not been delivered yet; guarded by locking
     * the list itself, added in enqueue and removed in deliver.
     */
    private final List<RequestHandle> handles = new ArrayList<>();

    public RequestHandle get(String url, SignedWeatherRequest request, RequestCallback callback) {
        return send("GET", url, request, callback);
    }

    public RequestHandle get(SignedWeatherRequest request, RequestCallback callback) {
        // A null url leaves the choice of url to SignedWeatherRequest.buildRequest, as
        // send(request, callback) also does with the method.
        return get(null, request, callback);
    }

    public RequestHandle post(String url, SignedWeatherRequest request, RequestCallback callback) {
        return send("POST", url, request, callback);
    }

    public RequestHandle post(SignedWeatherRequest request, RequestCallback callback) {
        return post(null, request, callback);
    }

    public RequestHandle put(String url, SignedWeatherRequest request, RequestCallback callback) {
        return send("PUT", url, request, callback);
    }

    public RequestHandle put(SignedWeatherRequest request, RequestCallback callback) {
        return put(null, request, callback);
    }

    public RequestHandle delete(String url, SignedWeatherRequest request, RequestCallback callback) {
        return send("DELETE", url, request, callback);
    }

    public RequestHandle delete(SignedWeatherRequest request, RequestCallback callback) {
        return delete(null, request, callback);
    }

    /**
     * Sends the request with its own url and method (GET unless set).
     */
    public RequestHandle send(SignedWeatherRequest request, RequestCallback callback) {
        return send(null, null, request, callback);
    }

    /**
     * GETs url and writes the body to destPath; onSuccess receives the file.
     */
    public RequestHandle download(String url, String destPath, SignedWeatherRequest request, FileCallback<File> callback) {
        // The file is only named here; writeFile creates or overwrites it when the response
        // arrives, and a non-2xx status fails instead with the negated status code.
        return enqueue(request.buildRequest("GET", url), callback, new File(destPath));
    }

    public void cancel(Object tag) {
        List<RequestHandle> pending;
        synchronized (handles) {
            // The list is copied under the lock so handle.cancel() runs without holding it, since
            // a cancelled call reaches deliver, which takes the same lock.
            pending = new ArrayList<>(handles);
        }
        for (RequestHandle handle : pending) {
            // A null tag cancels exactly the untagged handles; a non-null tag is compared with
            // equals.
            if (tag == null ? handle.getTag() == null : tag.equals(handle.getTag())) {
                handle.cancel();
            }
        }
    }

    /**
     * Trusts the given X.509 certificate(s), next to the system's, for HTTPS from now on.
     */
    public void setCertificate(InputStream certificate) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null parameters gives an empty in-memory key store to fill.
            keyStore.load(null, null);
            int i = 0;
            // Every certificate in the stream, one or a bundle, gets its own alias cert0, cert1,
            // and so on; the counter carries on into the system issuers so no alias is reused.
            for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(certificate)) {
                keyStore.setCertificateEntry("cert" + i++, cert);
            }
            // trustManager(null) builds a manager from the platform's default trust store; copying
            // its issuers keeps the usual server certificates trusted next to the supplied ones.
            for (X509Certificate cert : trustManager(null).getAcceptedIssuers()) {
                keyStore.setCertificateEntry("cert" + i++, cert);
            }
            X509TrustManager trustManager = trustManager(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            // Built from the current client, so the interceptor and other settings carry over.
            okHttpClient = okHttpClient.newBuilder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();
        } catch (Exception e) {
            // Any failure, such as unreadable certificate data, is only logged, and the previous
            // client stays in use.
            LogUtils.error("setCertificate: " + e);
        }
    }

    public void setCertificate(byte[] certificate) {
        setCertificate(new ByteArrayInputStream(certificate));
    }

    private static X509TrustManager trustManager(KeyStore keyStore) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // The first manager of the default factory is cast to X509TrustManager; a
        // ClassCastException here also ends in setCertificate's catch.
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    private RequestHandle send(String method, String url, SignedWeatherRequest request, RequestCallback callback) {
        return enqueue(request.buildRequest(method, url), callback, null);
    }

    /**
     * Sends the request; the response is the JSON envelope, or the body of a file download when
     * target is set.
     */
    private RequestHandle enqueue(final Request request, final RequestCallback callback, final File target) {
        // The handle is registered before the call is queued, so cancel(tag) can reach it as soon
        // as send returns.
        final Call call = okHttpClient.newCall(request);
        final RequestHandle handle = new RequestHandle(call);
        synchronized (handles) {
            handles.add(handle);
        }
        // When this is posted, the Handler runs it before deliver's later post, so onStart
        // precedes every result hook.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp reports both network errors and cancellation here; a cancelled call
                // passes a null error, which deliver turns into onCancel.
                log(request, "failed", e.toString());
                deliver(handle, callback, null, false, call.isCanceled() ? null : new ApiException(-1, "网络请求失败"), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (target != null) {
                        if (!response.isSuccessful()) {
                            // The status is negated to keep it apart from envelope codes, e.g.
                            // HTTP 404 gives code -404.
                            throw new ApiException(-response.code(), "下载失败");
                        }
                        // The body is streamed to disk on OkHttp's thread rather than read into
                        // memory.
                        writeFile(response.body().byteStream(), target);
                        deliver(handle, callback, null, false, null, target);
                        return;
                    }
                    // string() reads the whole body into memory.
                    String body = response.body().string();
                    log(request, String.valueOf(response.code()), body);
                    BaseResponse envelope;
                    try {
                        // A fastjson parse failure is treated like a null result (e.g. an empty
                        // body); both become an ApiException with the negated HTTP status.
                        envelope = JSON.parseObject(body, BaseResponse.class);
                    } catch (RuntimeException e) {
                        envelope = null;
                    }
                    if (envelope == null) {
                        throw new ApiException(-response.code(), "网络请求失败");
                    }
                    if (!envelope.isSuccess()) {
                        // The server's own code and msg go to onFailure; deliver still passes the
                        // envelope to onResponse first.
                        deliver(handle, callback, envelope, false, new ApiException(envelope.code, envelope.msg), null);
                        return;
                    }
                    Type type = resultType(callback.getClass());
                    // list is true only when data is a JSON array and T is a plain element class;
                    // e.g. T = an entity class E with data "[{...}]" is parsed by parseArray and
                    // sent to onListSuccess, while T = List<E> is a ParameterizedType, so it goes
                    // through parseObject and onSuccess.
                    boolean list = envelope.data != null && envelope.data.trim().startsWith("[") && type instanceof Class
                            && !List.class.isAssignableFrom((Class<?>) type) && !((Class<?>) type).isArray()
                            && type != String.class && type != Object.class && type != BaseResponse.class;
                    deliver(handle, callback, envelope, list, null, parse(envelope, type, list));
                } catch (ApiException e) {
                    // ApiExceptions thrown above keep their own code and message; this catch comes
                    // before the generic one.
                    deliver(handle, callback, null, false, e, null);
                } catch (Exception e) {
                    log(request, "unreadable", e.toString());
                    // Any other failure, including a read broken by cancellation, becomes a parse
                    // error unless the call was cancelled, which yields onCancel.
                    deliver(handle, callback, null, false, call.isCanceled() ? null : new ApiException(-1, "数据解析失败"), null);
                } finally {
                    // Closes the response on every path, including downloads and early returns.
                    response.close();
                }
            }
        });
        return handle;
    }

    /**
     * Runs the callback's hooks on the main thread: onResponse with the envelope (if any), then
     * onSuccess/onListSuccess, onFailure or (cancelled: no envelope, no error) onCancel, and
     * always onFinish, unless the callback's owner ignores the result by then. Token codes are
     * also posted on EventBus.
     */
    private void deliver(final RequestHandle handle, final RequestCallback callback, final BaseResponse envelope,
                         final boolean list, final ApiException error, final Object result) {
        synchronized (handles) {
            // Removed before the hooks are posted, so cancel(tag) no longer reaches a call whose
            // result is already on its way.
            handles.remove(handle);
        }
        runOnMain(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // Checked on the main thread at delivery time; returning here also skips onFinish.
                if (callback.shouldIgnoreResult()) {
                    return;
                }
                try {
                    if (envelope != null) {
                        callback.onResponse(envelope);
                        // Token events are posted for any envelope with these codes, after
                        // onResponse and before the failure or success hook.
                        if (envelope.code == CODE_TOKEN_EXPIRED) {
                            EventBus.getDefault().post(new TokenExpiredEvent(envelope));
                        } else if (envelope.code == CODE_TOKEN_EMPTY) {
                            // The event receives data parsed as an Object-typed result would be.
                            EventBus.getDefault().post(new TokenEmptyEvent(parseRaw(envelope.data)));
                        }
                    }
                    if (error != null) {
                        callback.onFailure(error);
                    } else if (envelope == null && result == null) {
                        callback.cancelled = true;
                        callback.onCancel();
                    } else if (list) {
                        callback.onListSuccess((List) result);
                    } else {
                        callback.onSuccess(result);
                    }
                } finally {
                    // In finally, so onFinish runs even when a hook throws; the exception then
                    // still propagates on the main thread.
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * T of the callback, read from the nearest parameterized superclass; null when the callback
     * is raw.
     */
    private static Type resultType(Class<?> c) {
        // Walks up from the callback's class and stops at the first parameterized superclass; e.g.
        // an anonymous RequestCallback<List<E>> yields List<E>, while a subclass still generic in
        // T yields a TypeVariable and so null.
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                return arg instanceof TypeVariable ? null : arg;
            }
        }
        return null;
    }

    private static Object parse(BaseResponse envelope, Type type, boolean list) {
        String data = envelope.data;
        // The order matters: BaseResponse returns the whole envelope even when data is null, and
        // String returns the raw text without JSON parsing.
        if (type == BaseResponse.class) return envelope;
        if (type == String.class || data == null) return data;
        // A raw or Object-typed callback gets the loosely parsed JSON value.
        if (type == null || type == Object.class) return parseRaw(data);
        if (list) return JSON.parseArray(data, (Class<?>) type);
        // The Type overload resolves generic targets such as List<E> or maps.
        return JSON.parseObject(data, type);
    }

    /**
     * data as JSON (JSONObject, JSONArray, Boolean, number), or the text itself when it is no JSON.
     */
    private static Object parseRaw(String data) {
        try {
            return JSON.parse(data);
        } catch (RuntimeException e) {
            return data;
        }
    }

    /**
     * Overwrites any existing file; the finally block closes both streams, on failure as well.
     */
    private static void writeFile(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private static void log(Request request, String status, String body) {
        LogConfig.LogLevel level = LogConfig.getLogLevel();
        if (logEnabled && level != LogConfig.LogLevel.NONE) {
            // At BODY level the raw body or the exception text is appended to the line.
            LogUtils.debug(request.method() + " " + request.url() + " -> " + status
                    + (level == LogConfig.LogLevel.BODY ? " " + body : ""));
        }
    }

    private static void runOnMain(Runnable runnable) {
        // Already on the main thread, the hook runs inline; enqueue relies on this for onStart
        // when send is called from the UI.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        synchronized (HttpClient.class) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
