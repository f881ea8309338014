/*
 * Fetches the app configuration from the server, stores it through AppConfigStore and exposes its
 * sections through plain getters. A successful fetch saves the config first, then passes its ads
 * section to downloadAd, which downloads the ad image into the image directory unless a download
 * is under way or the image is already on disk. shouldDownloadAd records in cachePath where the
 * image of the ad returned by getAd lives. The download callbacks use that path to delete the old
 * image once a different one lands, or to remove it when a download is cancelled or fails. One
 * lazily created instance holds this state.
 */
package com.belvalin.hs.healthcloud.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.callback.FileCallback;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.BitmapUtils;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.patient.stat.AppPaths;
import com.belvalin.hs.healthcloud.patient.storage.AppConfigStore;
import com.belvalin.hs.healthcloud.patient.storage.CacheInitializer;
import com.belvalin.hs.healthcloud.patient.entity.AppConfig;

import java.io.File;

public class AppConfigManager {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AppConfigManager instance;

    private HttpClient httpClient;
    private AppConfigStore configStore;
    /**
     * Image path of the ad that getAd returned, written by shouldDownloadAd; it stays null until
     * shouldDownloadAd sees a non-null ad, and the download callbacks delete the file it names.
     */
    private String cachePath;
    private AddressDictManager addressDictManager;
    /**
     * Set in a download's onStart and cleared by each completion callback; downloadAd returns
     * early while it is true, so a call made during a running download is ignored.
     */
    private boolean downloading;

    public interface ConfigCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * CacheInitializer.init runs once, when the singleton is first built.
     */
    private AppConfigManager() {
        this.httpClient = new HttpClient();
        this.configStore = new AppConfigStore();
        this.addressDictManager = new AddressDictManager();
        this.downloading = false;
        CacheInitializer initializer = new CacheInitializer();
        initializer.init();
    }

    public static AppConfigManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null)
                    instance = new AppConfigManager();
            }
        }
        return instance;
    }

    // 图片存储
    public static String getImagePath(String imgUrl) {
        // Null or empty URLs come back unchanged; any other URL is passed through
        // IdCardUtils.encode and placed in the image directory with a .jpg suffix.
        return TextUtils.isEmpty(imgUrl) ? imgUrl : AppPaths.IMAGE_DIR + "/" + IdCardUtils.encode(imgUrl) + ".jpg";
    }

    public void fetchAppConfig(final ConfigCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Errors are not shown to the user because isShowError returns false; the caller hears of
        // the outcome only through ConfigCallback, which may be null.
        httpClient.get("https://www.api.example/neohealthcloud-user/api/spec/common/appConfig", request, new RequestCallback<AppConfig>() {
            @Override
            public void onSuccess(AppConfig data) {
                super.onSuccess(data);
                // The config is stored before the ad download starts and before the caller is told
                // of success.
                configStore.saveConfig(data);
                downloadAd(data.ads);
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public boolean isShowError() {
                return false;
            }

            @Override
            public void onError(Exception exception) {
                super.onError(exception);
                if (callback != null)
                    callback.onFailure();
            }
        });
    }

    public void downloadAd(AppConfig.Ads ads) {
        if (ads == null) return;
        final String path;
        final String imgUrl = ads.imgUrl;
        if (TextUtils.isEmpty(imgUrl)) return;

        // getAd reads the stored ad, and its image path becomes cachePath, the file the callbacks
        // below may delete.
        if (downloading || !shouldDownloadAd(getAd(), imgUrl)) return;
        File file = new File(AppPaths.IMAGE_DIR);
        // The image directory is created on demand before the download writes into it.
        if (!file.exists()) file.mkdirs();

        path = getImagePath(imgUrl);
        httpClient.download(imgUrl, path, new SignedWeatherRequest(), new FileCallback<File>() {
            @Override
            public void onStart() {
                super.onStart();
                downloading = true;
            }

            @Override
            public void onSuccess(File file) {
                // The old image is removed only when its path differs from the new one; if both
                // URLs map to the same path, that file is the one just written and is kept.
                if (!path.equals(cachePath))
                    BitmapUtils.deleteFile(cachePath);
                downloading = false;
            }

            @Override
            public void onCancel() {
                super.onCancel();
                // A cancelled or failed download also removes the file at cachePath, then clears
                // the flag so a later call can try again.
                BitmapUtils.deleteFile(cachePath);
                downloading = false;
            }

            @Override
            public void onError(Exception exception) {
                LogUtils.error(exception.toString());
                BitmapUtils.deleteFile(cachePath);
                downloading = false;
            }
        });
    }

    /**
     * Returns false only when ads is non-null, its image file exists and its imgUrl equals
     * previousUrl; a null ads gives true. Example: stored url A with its file present and new url
     * A gives false, new url B gives true. Sets cachePath whenever ads is non-null.
     */
    public boolean shouldDownloadAd(AppConfig.Ads ads, String previousUrl) {
        boolean should = true;
        if (ads != null) {
            cachePath = getImagePath(ads.imgUrl);
            File file = new File(cachePath);
            if (file.exists() && ads.imgUrl.equals(previousUrl))
                should = false;
        }
        return should;
    }

    public boolean isDownloading() {
        return downloading;
    }

    // 代理AppConfigStore
    public AppConfig.Common getCommon() {
        return configStore.getCommon(); }

    public AppConfig.Ads getAd() {
        return configStore.getAds();
    }

    public AppConfig.AppUpdate getAppUpdate() {
        return configStore.getAppUpdate();
    }

    public AppConfig.Share getShare() {
        return configStore.getShare();
    }

    public AppConfig.Registration getRegistration() {
        return configStore.getRegistration();
    }
}
