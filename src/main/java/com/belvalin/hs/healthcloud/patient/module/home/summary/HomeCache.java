/*
 * Keeps the home-page payload on disk as JSON and hands it to a listener only when its content
 * changes. restoreFromCache shows the stored copy, or a loading view when there is none.
 * saveToCache writes fresh network data. Both compare the string's hashCode with lastHash, so
 * identical JSON is not delivered twice. The loaded flag records that a disk copy existed, and
 * callers read it to decide whether a failure needs an error view.
 */
package com.belvalin.hs.healthcloud.patient.module.home.summary;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloud.patient.stat.DiskStringCache;

public class HomeCache {
    private boolean loaded;
    private ViewGroup container;
    private Listener listener;
    /**
     * -1 means no payload has been delivered yet; any delivery replaces it with that JSON's hash.
     */
    private int lastHash = -1;

    HomeCache(ViewGroup container, Listener listener) {
        this.container = container;
        this.listener = listener;
    }

    void restoreFromCache(int flag) {
        // Only flag 0 reads the disk; any other flag leaves the screen untouched.
        if (flag == 0) {
            String cached = DiskStringCache.readCache("HomeBuildPresenter");
            if (TextUtils.isEmpty(cached)) {
                UiUtils.showLoading(container);
            } else {
                int cachedHash = cached.hashCode();
                loaded = true; //标示缓存已加载完成

                if (lastHash != cachedHash) {
                    HomeEntity cachedHome = JSONObject.parseObject(cached, HomeEntity.class);
                    if (cachedHome != null) {
                        listener.onHomeLoaded(cachedHome);
                    }
                    lastHash = cachedHash;
                }
            }
        }
    }

    void saveToCache(HomeEntity home) {
        String json = JSON.toJSONString(home);
        int hashCode = json.hashCode();
        // The first non-null network result is shown and saved; after that, data is written and
        // shown only when its hash differs.
        if (lastHash == -1 && home != null && listener != null) {
            //若lastHash等于-1 http加载数据
            listener.onHomeLoaded(home);
            DiskStringCache.writeCache("HomeBuildPresenter", json);
            lastHash = hashCode;
        } else if (hashCode != lastHash) {
            //若当前hash值不等于缓存的hash值，则http加载数据
            DiskStringCache.writeCache("HomeBuildPresenter", json);
            if (listener != null && home != null) {
                listener.onHomeLoaded(home);
            }
            lastHash = hashCode;
        }
    }

    boolean isLoaded() {
        return loaded;
    }

    interface Listener {
        void onHomeLoaded(HomeEntity homeEntity);
    }
}
