package com.belvalin.hs.healthcloud.common.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.belvalin.hs.healthcloud.common.R;

/**
 * Asks for runtime permissions on behalf of an activity. The request runs through a small
 * headless fragment, so the activity does not have to forward onRequestPermissionsResult.
 * <p>
 * After a refusal, setShowRationale(true) explains the permission in a dialog that leads to the
 * app's settings page; setRequired(true) does the same and closes the activity when the dialog
 * is cancelled.
 */
public class PermissionHelper {

    /** Answer of the user to a request; override what is needed. */
    public static abstract class PermissionCallback {
        public void onGranted() {
        }

        public void onDenied() {
        }
    }

    private final Activity activity;
    private boolean showRationale;
    private boolean required;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper create(Activity activity) {
        return new PermissionHelper(activity);
    }

    public static PermissionHelper from(Activity activity) {
        return new PermissionHelper(activity);
    }

    public static PermissionHelper getInstance(Activity activity) {
        return new PermissionHelper(activity);
    }

    public void setShowRationale(boolean showRationale) {
        this.showRationale = showRationale;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Returns true when the permission is already granted; the callback is not called then.
     * Otherwise asks the user, returns false, and later calls onGranted or onDenied.
     */
    public boolean request(Permission permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission.permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android M permissions are granted at install time; this one is missing.
            onResult(permission, false, callback);
            return false;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.helper = this;
        fragment.permission = permission;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
        return false;
    }

    private void onResult(Permission permission, boolean granted, PermissionCallback callback) {
        if (granted) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        if (callback != null) {
            callback.onDenied();
        }
        if ((showRationale || required) && !activity.isFinishing()) {
            showSettingsDialog(permission);
        }
    }

    private void showSettingsDialog(Permission permission) {
        UiUtils.showConfirmDialog(activity, activity.getString(R.string.permission_title),
                activity.getString(permission.rationaleRes), activity.getString(R.string.permission_go_settings),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                }, null, required ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                } : null);
    }

    /**
     * Headless fragment that makes one request and removes itself when the answer arrives.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 1;

        PermissionHelper helper;
        Permission permission;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (helper == null) {
                // Re-created by the system after the request that made it was lost.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(new String[]{permission.permission}, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            helper.onResult(permission, granted, callback);
        }
    }
}
