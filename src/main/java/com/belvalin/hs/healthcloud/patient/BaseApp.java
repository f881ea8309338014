/*
 * Extends the common AppContext startup. initSdks sets up sharing, speech, map and the HTTPS
 * certificate with all logging off. initStatistics starts push, fetches remote config and user
 * data, registers a screen-off receiver and starts the analytics service. releaseReceivers undoes
 * that receiver registration. isMainProcess is also used by BaseActivity.onStop to decide when to
 * reset the gesture skip flag.
 */
package com.belvalin.hs.healthcloud.patient;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.AppContext;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.ResourceUtil;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.GestureLockManager;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.component.push.PushHelper;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.module.mine.SmsCountdown;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.Iterator;
import java.util.List;

public class BaseApp extends AppContext {

    public String latestVersionName;
    public boolean isDebugMode;

    @Override
    public void initSdks() {
        super.initSdks();

        ShareSDK.initSDK(BaseApp.this);

        // These static switches are set after super.initSdks, so they apply to everything that
        // logs from here on.
        LogUtils.verboseEnabled = false;
        LogUtils.infoEnabled = false;
        LogUtils.errorEnabled = false;
        LogUtils.debugEnabled = false;
        LogUtils.warnEnabled = false;
        HttpClient.logEnabled = false;

        try {
            // A failure to create the speech utility is logged and swallowed, so the map SDK and
            // certificate setup below still run.
            SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
        } catch (Exception e) {
            LogUtils.debug("lenn->讯飞语音初始化失败！");
        }
        SDKInitializer.initialize(this);
        new HttpClient().setCertificate(ResourceUtil.readRaw(AppContext.getInstance(), R.raw.certjky));
    }

    @Override
    public void initStatistics() {
        super.initStatistics();

        // Push starts unless the user turned notifications off; with no stored value, the default
        // of true starts it.
        if (PreferenceUtils.getBoolean(BaseApp.this, "is_open_notify", true)) {
            PushHelper.start(BaseApp.this);
        }

        AppConfigManager.getInstance().fetchAppConfig(null);

        // Startup refetches user info only for a logged-in user whose identifytype is not "1"; the
        // login state is refreshed in every case.
        if (UserManager.getInstance().isLoggedIn() && !"1".equals(UserManager.getInstance().getUser().identifytype)) {
            UserManager.getInstance().fetchUserInfo(new RequestCallback<User>());
        }
        UserManager.getInstance().refreshLoginState();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Turning the screen off clears the gesture skip flag, so the next gesture check after
        // wake-up can ask again.
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    GestureLockManager.setGestureSkipped(false);
                }
            }
        };
        registerReceiver(screenOffReceiver, filter);

        try {
            StatConfig.setDebugEnable(false);
            // The analytics key and install channel come from manifest meta-data; a missing
            // package or a failed service start is only logged, and startup continues.
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            String appKey = info.metaData.getString("MTA_APPKEY");
            String installChannel = info.metaData.getString("MTA_CHANNEL");
            LogUtils.debug("MTAMTA tencentAnalyticsKey = " + appKey + "； Channel = " + installChannel);
            StatConfig.setInstallChannel(this, installChannel);
            StatService.startStatService(this, appKey, "3.3.1");
            LogUtils.debug("MTAMTA初始化成功！");
        } catch (MtaSDkException e) {
            LogUtils.debug("MTAMTA初始化失败." + e);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.debug("MTAMTA meta err." + e);
        }
        // Runs whether or not the analytics service started above.
        ActionTracker.flush();
    }

    @Override
    public void releaseReceivers() {
        super.releaseReceivers();
        try {
            // The null check covers a release before initStatistics ran; an unregister error, such
            // as for a receiver that is no longer registered, is ignored.
            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
            }
        } catch (Exception e) {
        }
        SmsCountdown.release();
    }

    private BroadcastReceiver screenOffReceiver;
    public boolean isLoggingOut;

    // 判断应用进程是否处于前台
    public boolean isMainProcess() {
        // True only when a process named after the package has foreground importance; a null
        // process list or no match gives false.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String mainProcessName = getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.processName.equals(mainProcessName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
