package com.belvalin.hs.healthcloud.common.cache;

import android.content.Context;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;

/**
 * Access to the image caches kept by ImageLoader.
 */
public class CacheManager {

    private final ImageLoader imageLoader;

    public CacheManager(Context context) {
        imageLoader = new ImageLoader(context);
    }

    /** Drops the cached copies (memory and disk) of the image at url. */
    public void remove(String url) {
        imageLoader.remove(url);
    }
}
