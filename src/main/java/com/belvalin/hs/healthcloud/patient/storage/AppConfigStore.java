/*
 * Persists the whole remote AppConfig as one preferences object under key_app_config and exposes
 * its sections one at a time. Each getter reads and deserializes the full object again and returns
 * null when nothing has been stored. Callers therefore must handle null before the first
 * saveConfig.
 */
package com.belvalin.hs.healthcloud.patient.storage;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.entity.AppConfig;

public class AppConfigStore {

    public AppConfig.Common getCommon() {
        AppConfig appConfig = PreferenceUtils.getObject(BaseApp.getInstance(), "key_app_config", AppConfig.class);
        return appConfig != null ? appConfig.common : null;
    }

    public void saveConfig(AppConfig config) {
        // The whole stored config is replaced without merging, so a section that is null in the
        // new config becomes null for every getter.
        PreferenceUtils.putObject(BaseApp.getInstance(), "key_app_config", config);

    }

    public AppConfig.Ads getAds() {
        AppConfig appConfig = PreferenceUtils.getObject(BaseApp.getInstance(), "key_app_config", AppConfig.class);
        return appConfig != null ? appConfig.ads : null;
    }

    public AppConfig.AppUpdate getAppUpdate() {
        AppConfig appConfig = PreferenceUtils.getObject(BaseApp.getInstance(), "key_app_config", AppConfig.class);
        return appConfig != null ? appConfig.appUpdate : null;
    }

    public AppConfig.Share getShare() {
        AppConfig appConfig = PreferenceUtils.getObject(BaseApp.getInstance(), "key_app_config", AppConfig.class);
        return appConfig != null ? appConfig.share : null;
    }

    public AppConfig.Registration getRegistration() {
        AppConfig appConfig = PreferenceUtils.getObject(BaseApp.getInstance(), "key_app_config", AppConfig.class);
        return appConfig != null ? appConfig.registration : null;
    }
}
