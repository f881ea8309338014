// Stand-in for the utility package of the FaceFR liveness SDK (com.x.util, a vendor jar no registry
// serves): asks for the permissions a face step needs and tells the user when they are missing.
package com.x.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermServer {

    /** The permissions of the face (liveness) steps. */
    public static final String[] PERMISSION_BODY = {Manifest.permission.CAMERA};

    private final Activity activity;
    private final DialogInterface.OnClickListener cancelListener;

    public CheckPermServer(Activity activity, DialogInterface.OnClickListener cancelListener) {
        this.activity = activity;
        this.cancelListener = cancelListener;
    }

    /**
     * Requests the permissions that are not granted yet, with request code 0. Returns true when a
     * request was made, false when all of them were already granted.
     */
    public boolean permissionSet(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 0);
        return true;
    }

    public boolean hasAllPermissionGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Tells the user the permissions are missing; closing the dialog runs the cancel listener. */
    public void showMissingPermissionDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("缺少必要的相机权限，无法进行人脸识别。请在设置中打开相机权限。")
                .setCancelable(false)
                .setNegativeButton("取消", cancelListener)
                .show();
    }
}
