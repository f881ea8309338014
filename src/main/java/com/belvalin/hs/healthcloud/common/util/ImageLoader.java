/*
 * Loads an image from an http(s) url, a uri with a scheme or a plain file path and hands it to an
 * ImageView, a callback or both. Every load works under a key made of the url and a pixel bound.
 * It first checks a memory cache shared by all instances; on a miss it reads and decodes on a
 * three-thread pool, then posts the result to the main thread. The pendingViews map records the
 * key each view last asked for, so a result that finishes late cannot overwrite a newer one.
 * Downloads pass through an OkHttp disk cache.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Okio;

/**
 * Loads images into ImageViews or callbacks. The source is an http(s) url (downloaded with
 * OkHttp, kept in a disk cache), a content/file uri or a local file path. Decoded bitmaps are kept
 * in a memory cache shared by all instances. A default resource is shown while loading and when
 * loading fails. Loading runs on background threads; views and callbacks are served on the main
 * thread, and a view only gets the image it asked for last.
 */
public class ImageLoader {

    /** Largest edge, in pixels, an image is decoded at. */
    public enum ImageSize {
        /**
         * Each value is both part of the cache key and the threshold decode samples against.
         */
        SMALL(200), MEDIUM(400), LARGE(800);

        final int maxPixels;

        ImageSize(int maxPixels) {
            this.maxPixels = maxPixels;
        }
    }

    /**
     * 50 MiB, that is 52,428,800 bytes, for the OkHttp disk cache.
     */
    private static final long DISK_CACHE_SIZE = 50 * 1024 * 1024;
    /** Images at a url are taken not to change for a week. */
    private static final int DISK_CACHE_MAX_AGE = 7 * 24 * 3600;

    /**
     * Created once by init and shared by every instance, together with memoryCache.
     */
    private static OkHttpClient httpClient;
    private static LruCache<String, Bitmap> memoryCache;
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The key each view waits for; touched on the main thread only. */
    private static final Map<ImageView, String> pendingViews = new WeakHashMap<>();

    private final Context context;

    /**
     * Keeps the application context, so the loader does not hold an Activity alive.
     */
    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
        init(this.context);
    }

    /**
     * Synchronized and guarded by the null check, so only the first constructor call builds the
     * client and the cache. Later contexts are ignored, which means the cache folder is the
     * "images" folder under the first context's cache dir.
     */
    private static synchronized void init(Context context) {
        if (httpClient != null) {
            return;
        }
        httpClient = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "images"), DISK_CACHE_SIZE))
                .addInterceptor(HttpClient.SERVER_OVERRIDE)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(chain.request()).newBuilder()
                                .removeHeader("Pragma")
                                .header("Cache-Control", "max-age=" + DISK_CACHE_MAX_AGE)
                                .build();
                    }
                })
                .build();
        // The limit is an eighth of the maximum heap. Because sizeOf returns each bitmap's byte
        // count, the limit is counted in bytes, not entries.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** Shows a drawable already loaded: as the image of an ImageView, else as the background. */
    public void display(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            displayDrawable((ImageView) view, drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public void displayDrawable(ImageView view, Drawable drawable) {
        // Dropping the pending key means a load still running for this view will not replace this
        // drawable when it finishes.
        pendingViews.remove(view);
        view.setImageDrawable(drawable);
    }

    public void displayImage(ImageView view, String url, ImageSize size, int defaultRes) {
        load(view, url, size, defaultRes, null);
    }

    public void load(ImageView view, String url) {
        load(view, url, null, 0, null);
    }

    public void load(ImageView view, String url, int defaultRes) {
        load(view, url, null, defaultRes, null);
    }

    public void load(ImageView view, String url, ImageSize size) {
        load(view, url, size, 0, null);
    }

    public void load(String url, RequestCallback<Drawable> callback) {
        load(null, url, null, 0, callback);
    }

    /** Forgets the load the view is waiting for, so its result will not be shown there. */
    public void clear(ImageView view) {
        pendingViews.remove(view);
    }

    /** Directory of the downloaded-image cache. */
    public File getCacheDir() {
        return httpClient.cache().directory();
    }

    /** Empties the memory and disk caches; onSuccess gets the message to show. */
    public void clearCache(final RequestCallback<String> callback) {
        // Memory is emptied at once on the calling thread. The disk cache is emptied on the pool,
        // and the callback's result and onFinish are posted to the main thread.
        callback.onStart();
        memoryCache.evictAll();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    httpClient.cache().evictAll();
                } catch (IOException e) {
                    error = e;
                }
                final IOException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess("缓存已清除");
                        } else {
                            callback.onFailure(failure);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }

    /** Drops the cached copies (memory and disk) of the image at url. */
    public void remove(final String url) {
        // Keys look like url + "#" + maxPixels, so the prefix match drops this url at every size.
        // Iterating a snapshot avoids changing the map while it is being walked.
        for (String key : memoryCache.snapshot().keySet()) {
            if (key.startsWith(url + "#")) {
                memoryCache.remove(key);
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Walks the disk cache's url list and removes exact matches through the
                    // iterator; a read error is ignored.
                    Iterator<String> urls = httpClient.cache().urls();
                    while (urls.hasNext()) {
                        if (urls.next().equals(url)) {
                            urls.remove();
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        });
    }

    public void load(final ImageView view, final String url, ImageSize size, final int defaultRes,
                      final RequestCallback<Drawable> callback) {
        // onStart always comes first, and every path ends in onSuccess or onFailure followed by
        // onFinish.
        if (callback != null) {
            callback.onStart();
        }
        if (TextUtils.isEmpty(url)) {
            if (view != null) {
                pendingViews.remove(view);
                showDefault(view, defaultRes);
            }
            if (callback != null) {
                callback.onFailure(new IOException("no image url"));
                callback.onFinish();
            }
            return;
        }
        final int maxPixels = size != null ? size.maxPixels
                : Math.max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        final String key = url + "#" + maxPixels;
        Bitmap cached = memoryCache.get(key);
        if (view != null) {
            // The key is recorded before the cache check, so deliver's key comparison also
            // succeeds for a cache hit, which is delivered synchronously.
            pendingViews.put(view, key);
        }
        if (cached != null) {
            deliver(view, key, cached, defaultRes, null, callback);
            return;
        }
        if (view != null) {
            // The default is shown while the load runs, so a reused view does not keep showing its
            // previous image.
            showDefault(view, defaultRes);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    // Any exception, including a null decode result, becomes the error passed on.
                    // Only successful bitmaps enter the memory cache.
                    bitmap = decode(readBytes(url), maxPixels);
                    if (bitmap == null) {
                        throw new IOException("not an image: " + url);
                    }
                    memoryCache.put(key, bitmap);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(view, key, result, defaultRes, failure, callback);
                    }
                });
            }
        });
    }

    private void deliver(ImageView view, String key, Bitmap bitmap, int defaultRes, Exception error,
                         RequestCallback<Drawable> callback) {
        Drawable drawable = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        // The view is updated only if it still waits for this key. If the view was reused for
        // another url, the stale result is skipped, but the callback still receives it.
        if (view != null && key.equals(pendingViews.get(view))) {
            pendingViews.remove(view);
            if (drawable != null) {
                view.setImageDrawable(drawable);
            } else {
                showDefault(view, defaultRes);
            }
        }
        if (callback != null) {
            if (drawable != null) {
                callback.onSuccess(drawable);
            } else {
                callback.onFailure(error);
            }
            callback.onFinish();
        }
    }

    private static void showDefault(ImageView view, int defaultRes) {
        // A defaultRes of 0 means no placeholder, so the view is cleared.
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        } else {
            view.setImageDrawable(null);
        }
    }

    private byte[] readBytes(String url) throws IOException {
        // Only http and https go through OkHttp and its disk cache. A non-2xx status throws with
        // the code, and the response is closed in finally on every path.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + ": " + url);
                }
                return response.body().bytes();
            } finally {
                response.close();
            }
        }
        InputStream in = url.contains("://")
                ? context.getContentResolver().openInputStream(Uri.parse(url))
                : new FileInputStream(url);
        try {
            return Okio.buffer(Okio.source(in)).readByteArray();
        } finally {
            in.close();
        }
    }

    /** Decodes with the largest power-of-two reduction that keeps both edges at maxPixels or more. */
    private static Bitmap decode(byte[] data, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the dimensions and allocates no pixels. For data that is not
        // an image the size stays unset, the loop does not run, and the final decode returns null.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // The sample size doubles while halving again would still keep both edges at or above
        // maxPixels. For example, 3000x2000 with maxPixels 400 goes 1 to 2 (1500x1000) to 4
        // (750x500), and stops because 3000/8 is 375.
        while (options.outWidth / (sampleSize * 2) >= maxPixels && options.outHeight / (sampleSize * 2) >= maxPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
