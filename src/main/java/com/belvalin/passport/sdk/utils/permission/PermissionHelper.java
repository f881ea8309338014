/*
 * Routes runtime permission results to annotated methods of the activity. requestCameraPermissions
 * either calls the granted handler at once or asks the system. The activity has to forward its own
 * onRequestPermissionsResult here. That call reduces the results to one granted flag and lets
 * invoke find the handler by reflection.
 */
package com.belvalin.passport.sdk.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.belvalin.passport.sdk.utils.Logger;

import java.lang.reflect.Method;

/**
 * Runtime permission requests whose results go to the activity's methods annotated with
 * PermissionGranted / PermissionDenied and the same request code.
 */
public final class PermissionHelper {

    /** Request code of the camera permission (FaceMainActivity.RQF_FACE_AUTH). */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Asks for the camera. When it is already granted (always so below Android 6), the granted
     * method runs at once.
     */
    public static void requestCameraPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            invoke(activity, REQUEST_CAMERA, true);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // Granted only when at least one result exists and every result is granted; an empty
        // array, as from a cancelled request, counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        invoke(activity, requestCode, granted);
    }

    private static void invoke(Activity activity, int requestCode, boolean granted) {
        // getMethods lists only public methods, inherited ones included, so a private handler is
        // never found; the first one whose annotation matches the request code is called and the
        // search stops, and when none matches nothing happens.
        for (Method method : activity.getClass().getMethods()) {
            int code;
            if (granted && method.isAnnotationPresent(PermissionGranted.class)) {
                code = method.getAnnotation(PermissionGranted.class).requestCode();
            } else if (!granted && method.isAnnotationPresent(PermissionDenied.class)) {
                code = method.getAnnotation(PermissionDenied.class).requestCode();
            } else {
                continue;
            }
            if (code == requestCode) {
                try {
                    // Called with no arguments; a handler that takes parameters or throws only
                    // produces a logged error.
                    method.invoke(activity);
                } catch (Exception e) {
                    Logger.logError("permission callback failed: " + e);
                }
                return;
            }
        }
    }
}
