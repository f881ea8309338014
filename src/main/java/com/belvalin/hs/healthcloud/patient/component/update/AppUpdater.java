package com.belvalin.hs.healthcloud.patient.component.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.entity.AppConfig;
import com.belvalin.hs.healthcloud.patient.stat.AppPaths;

import java.io.File;

/**
 * Offers a newer version of the app: a dialog whose button opens the download url in the browser.
 * A forced update has no way to go on without it: taking it closes the app.
 */
public class AppUpdater {

    /**
     * Told when the check is over (no update, or the dialog closed).
     */
    public interface UpdateListener {
        void onFinish();
    }

    private final Activity activity;
    private UpdateListener updateListener;

    public AppUpdater(Activity activity) {
        this.activity = activity;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Shows the update dialog when appUpdate is newer than the installed version, and remembers its
     * version name in BaseApp.latestVersionName. showTip also tells the user when there is nothing new.
     */
    public void checkUpdate(final AppConfig.AppUpdate appUpdate, boolean showTip) {
        if (appUpdate == null || appUpdate.versionCode <= ScreenUtils.getVersionCode(activity) || TextUtils.isEmpty(appUpdate.url)) {
            if (showTip) {
                UiUtils.showToast(activity, "已经是最新版本");
            }
            finish();
            return;
        }
        ((BaseApp) BaseApp.getInstance()).latestVersionName = appUpdate.versionName;
        String title = "发现新版本 v" + appUpdate.versionName;
        View.OnClickListener update = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUpdate.url)));
                if (appUpdate.isForce) {
                    BaseApp.getInstance().exit();
                }
            }
        };
        Dialog dialog;
        if (appUpdate.isForce) {
            dialog = UiUtils.showAlertDialog(activity, title, appUpdate.desc, "立即更新", update);
            dialog.setCancelable(false);
        } else {
            dialog = UiUtils.showConfirmDialog(activity, title, appUpdate.desc, "立即更新", update, "以后再说", null);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Where a downloaded apk of the update is kept.
     */
    public String getApkPath() {
        return AppPaths.CACHE_DIR + "/update.apk";
    }

    /**
     * Opens the apk at getApkPath() with the package installer.
     */
    public void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(getApkPath())), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void finish() {
        if (updateListener != null) {
            updateListener.onFinish();
        }
    }
}
